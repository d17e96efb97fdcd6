/*
 * Builds the https address the hosted buyer web view loads, using the web host from the injected
 * AppConfig.
 */
package com.dravono.apps.feature.hostedbuyer

import android.net.Uri
import config.AppConfig
import javax.inject.Inject

class HostedBuyerUniversalLinkGenerator @Inject constructor(
    private val appConfig: AppConfig,
) {

    private companion object Defaults {

        const val UNIVERSAL_LINK_SCHEME = "https"
    }

    fun buildUrl(
        eventSlug: String,
        viewId: String,
    ): String {
        // The path is event, the slug, meetings-selection, then the view id, followed by two fixed
        // query flags; appendPath encodes each value, so a slash in the slug stays inside its own
        // segment.
        return Uri.Builder()
            .scheme(Defaults.UNIVERSAL_LINK_SCHEME)
            .authority(appConfig.webHost)
            .appendPath("event")
            .appendPath(eventSlug)
            .appendPath("meetings-selection")
            .appendPath(viewId)
            .appendQueryParameter("isMobileRedirection", "true")
            .appendQueryParameter("renderMode", "in-app-webview")

            .build()
            .toString()
    }
}
