/*
 * Sets up a WebView before use. It first runs the shared web view initialization with the
 * application context. It then enables JavaScript and DOM storage, disables file access, and
 * allows third-party cookies for this view. Finally it has the token cookie manager set its
 * cookies.
 */
package com.dravono.apps.feature.community.event.details.pagebuilder

import android.annotation.SuppressLint
import android.content.Context
import android.webkit.CookieManager
import android.webkit.WebView
import cookie.WebTokenCookieManager
import webview.WebViewInitializer

/**
 * Configures the WebView with specific settings and asks the [WebTokenCookieManager]
 * to refresh the web token.
 */
class WebViewConfigurator(
    private val applicationContext: Context,
    private val webTokenCookieManager: WebTokenCookieManager
) {

    @SuppressLint("SetJavaScriptEnabled")
    fun configure(webView: WebView) {
        WebViewInitializer.initialize(applicationContext)
        webView.settings.apply {
            javaScriptEnabled = true
            domStorageEnabled = true
            allowFileAccess = false
        }

        CookieManager.getInstance().let { cookieManager ->
            cookieManager.setAcceptThirdPartyCookies(webView, true)
        }

        webTokenCookieManager.setCookies()
    }
}
