/*
 * Builds the https web-view URL for an event home page on the configured web host.
 */
package com.dravono.apps.feature.community.event.details.pagebuilder

import android.net.Uri
import config.AppConfig

internal class HomePageUrlBuilder(
    private val appConfig: AppConfig,
) {

    fun buildWebViewUrl(
        eventSlug: String,
        homePageId: String,
    ): String {
        return Uri.Builder()
            .scheme("https")
            .authority(appConfig.webHost)
            .appendPath("event")
            .appendPath(eventSlug)
            .appendPath("page")
            .appendPath(homePageId)
            .appendPath("webview")
            .build()
            .toString()
    }

    private companion object
}
