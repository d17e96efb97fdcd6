/*
 * Reads the active network from ConnectivityManager; a missing service or network counts as
 * offline.
 */
package platform

import android.content.Context
import android.net.ConnectivityManager

/** Whether the device is online. */
open class AppStateManager(private val context: Context) {
    @Suppress("DEPRECATION")
    open fun isOnline(): Boolean =
        context.getSystemService(ConnectivityManager::class.java)?.activeNetworkInfo?.isConnected == true
}
