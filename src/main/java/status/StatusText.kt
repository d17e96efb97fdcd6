package status

import actions.SessionStatus
import androidx.annotation.StringRes
import com.dravono.apps.R

/** The words for why a session can't be bookmarked. */
object StatusText {
    @StringRes
    fun textFor(status: SessionStatus): Int = when (status) {
        SessionStatus.Full -> R.string.session_full
    }
}
