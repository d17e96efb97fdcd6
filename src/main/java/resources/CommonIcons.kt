package resources

import com.dravono.apps.R

/**
 * The app's shared icons.
 */
object CommonIcons {
    val notConnected = R.drawable.ic_not_connected
    val pending = R.drawable.ic_pending
    val invited = R.drawable.ic_invited
    val connected = R.drawable.ic_connected
    val self = R.drawable.ic_self
    val record = R.drawable.ic_record
}
