package com.dravono.apps.core.ui.utils

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import com.dravono.apps.core.ui.web.web.WebViewConfig
import com.dravono.apps.core.ui.web.web.WebViewMode
import com.dravono.apps.core.ui.widget.SwapTextView
import dagger.hilt.android.EntryPointAccessors

/** How a link opens in a web page: its title and subtitle, outside the app (a browser) or in it, and in which mode. */
data class LocationProperties(
    val title: String? = null,
    val isExternal: Boolean = false,
    val webMode: WebViewMode = WebViewMode.Default,
    val showShareButton: Boolean = false,
    val subtitle: String? = null,
) {
    constructor(config: WebViewConfig) : this(webMode = config.mode)
}

/** The Activity this context is or wraps, if any. */
fun Context.findActivity(): Activity? = when (this) {
    is Activity -> this
    is ContextWrapper -> baseContext.findActivity()
    else -> null
}

/** The app's [LinkRouter]. */
val Context.linkRouter: LinkRouter
    get() = EntryPointAccessors.fromApplication(applicationContext, SwapTextView.LinkRouterEntryPoint::class.java).linkRouter()
