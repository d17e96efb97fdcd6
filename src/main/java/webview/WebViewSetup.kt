package webview

import android.content.Context
import android.webkit.CookieManager
import android.webkit.WebView

/** Sets up a web view before a page component uses it. */
interface WebViewSetup {
    fun configure(webView: WebView)
}

/** What all the app's web views share, set once: cookies are kept. */
object WebViewInitializer {
    private var initialized = false

    fun initialize(applicationContext: Context) {
        if (initialized) return
        initialized = true
        CookieManager.getInstance().setAcceptCookie(true)
    }
}
