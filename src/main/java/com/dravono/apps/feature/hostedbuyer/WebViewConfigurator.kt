/*
 * Prepares a WebView before use: it initializes the shared WebView setup, enables JavaScript and
 * DOM storage, blocks file access, exposes the callback object to page script and accepts
 * third-party cookies before the token cookies are set.
 */
package com.dravono.apps.feature.hostedbuyer

import android.annotation.SuppressLint
import android.content.Context
import android.webkit.CookieManager
import android.webkit.WebView
import com.dravono.apps.feature.hostedbuyer.customcallback.AndroidWebViewCallback
import cookie.WebTokenCookieManager
import webview.WebViewInitializer
import webview.WebViewSetup

class WebViewConfigurator(
    private val applicationContext: Context,
    private val webTokenCookieManager: WebTokenCookieManager,
    private val androidWebViewCallback: AndroidWebViewCallback,
) : WebViewSetup {
    @SuppressLint("SetJavaScriptEnabled")
    override fun configure(webView: WebView) {
        WebViewInitializer.initialize(applicationContext)
        val settings = webView.settings
        settings.javaScriptEnabled = true
        settings.domStorageEnabled = true
        settings.allowFileAccess = false
        // Page script must use this exact global name to reach postMessage.
        webView.addJavascriptInterface(androidWebViewCallback, "AndroidWebViewCallback")
        CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true)
        webTokenCookieManager.setCookies()
    }
}
