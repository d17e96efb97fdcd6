/*
 * Reports whether the device has a usable network, first gated by a process-wide flag that can
 * veto all downloads. The check reads the active network's transports from ConnectivityManager.
 * When no context is passed, it falls back to the SDK's stored application context. Errors and a
 * missing context both end in false.
 */
package com.quadarix.core;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;

abstract class ConnectivityChecker {
    static final String logTag = HttpClient.class.getSimpleName();
    /**
     * Shared across the process and defaults to allowing downloads; when false, isOnline reports
     * offline without touching the system.
     */
    private static boolean allowDownloads = true;

    static boolean isOnline(Context appContext) {
        if (!allowDownloads) {
            MPDebugLog.LogD(logTag, "\n" + "isOnline(): online check invoked but denied because QuadaRix.sIsAllowedToDownloadData is set to FALSE" + "\n");
            return false;
        }
        try {
            if (appContext == null) {
                appContext = QuadaRix.getAppContext();
            }
            if (appContext != null) {
                ConnectivityManager cm = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
                Network nw = cm.getActiveNetwork();
                // No active network means offline.
                if (nw == null) return false;
                NetworkCapabilities actNw = cm.getNetworkCapabilities(nw);
                if (actNw != null) {
                    // Only the transport type is checked, not internet reachability; a network on
                    // Wi-Fi, cellular, Ethernet or Bluetooth counts as online.
                    return actNw.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
                            actNw.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ||
                            actNw.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) ||
                            actNw.hasTransport(NetworkCapabilities.TRANSPORT_BLUETOOTH);
                } else return false;
            }

        } catch (Exception e) {
            // The exception is logged and the method falls through to return false.
            MPDebugLog.LogE(logTag, "Failed network availability checking!");
        }
        return false;
    }

    static boolean isOnline() {
        return isOnline(null);
    }

    static void setAllowDownloads(boolean allowDownloads) {
        ConnectivityChecker.allowDownloads = allowDownloads;
    }

    static boolean isDownloadAllowed() {
        return ConnectivityChecker.allowDownloads;
    }
}
