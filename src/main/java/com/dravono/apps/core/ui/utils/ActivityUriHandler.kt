/*
 * Compose UriHandler that passes links starting with http to a link router, which it obtains once
 * through a Hilt entry point on the application context.
 */
package com.dravono.apps.core.ui.utils

import android.app.Activity
import androidx.compose.ui.platform.UriHandler
import com.dravono.apps.core.ui.web.web.WebViewConfig
import com.dravono.apps.core.ui.widget.SwapTextView
import dagger.hilt.android.EntryPointAccessors

/**
 * Opens http links through the app's [LinkRouter] from the given activity.
 */
class ActivityUriHandler(
    private val activity: Activity
) : UriHandler {
    /**
     * Resolved on the first openUri call that passes the http check, then reused for later calls.
     */
    private val navigatorLazy = lazy {
        entryPoint.linkRouter()
    }

    private val navigator: LinkRouter
        get() = navigatorLazy.value

    private val entryPoint: SwapTextView.LinkRouterEntryPoint
        get() = EntryPointAccessors.fromApplication(activity.applicationContext, SwapTextView.LinkRouterEntryPoint::class.java)

    override fun openUri(uri: String) {
        if (!uri.startsWith("http")) {
            return
        }

        navigator.openLinkInActivity(
            activity,
            uri,
            LocationProperties(WebViewConfig.Default)
        )
    }
}
