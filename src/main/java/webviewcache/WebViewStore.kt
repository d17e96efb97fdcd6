package webviewcache

import android.content.Context
import android.content.MutableContextWrapper
import android.os.Bundle
import android.webkit.WebView

/** A web view that can be kept while no screen shows it, and shown again in another screen's context. */
class CachableWebView(context: Context) : WebView(MutableContextWrapper(context))

/** A kept web view, with what its screen saved about its page (see PageLoadedBundle). */
class CachedWebView(val webView: CachableWebView, val isExpired: Bundle)

/** Keeps web views by key between the openings of the screens that show them. */
class WebViewStore {
    private val webViews = HashMap<String, CachedWebView>()

    /** The web view kept under [key], now in [context]; a new one (with an empty bundle) if none is kept. */
    fun obtain(key: String, context: Context): CachedWebView {
        val cached = webViews.remove(key) ?: return CachedWebView(CachableWebView(context), Bundle())
        (cached.webView.context as MutableContextWrapper).baseContext = context
        return cached
    }

    fun put(key: String, webViewLike: CachedWebView) {
        webViews[key] = webViewLike
    }
}
