package logging

import timber.log.Timber

/** The app's debug log. */
object Log {
    fun d(message: String) = Timber.d(message)
}
