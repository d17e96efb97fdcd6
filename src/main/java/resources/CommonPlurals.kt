package resources

import com.dravono.apps.R

/**
 * The app's shared plurals.
 */
object CommonPlurals {
    val days = R.plurals.days
    val hours = R.plurals.hours
    val minutes = R.plurals.minutes
    val seconds = R.plurals.seconds
}
