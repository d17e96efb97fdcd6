/*
 * Shows a cached web view inside a pull-to-refresh layout in Compose. The view factory takes a web
 * view from an activity-scoped cache by key and configures it. It wires progress and navigation
 * callbacks that read the latest state, URL and listener, then publishes the view on the shared
 * WebViewState. When the AndroidView is released, the view is detached and put back under the same
 * key, and the state's reference to it is cleared.
 */
package com.dravono.apps.feature.community.event.details.pagebuilder

import android.content.Context
import androidx.activity.compose.LocalActivity
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.viewinterop.AndroidView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.dravono.apps.core.ui.utils.removeFromParent
import dagger.hilt.android.EntryPointAccessors
import webchrome.ProgressWebChromeClient
import webview.LoadingState
import webview.WebViewState
import webview.WebViewClientFactory
import webviewcache.CachableWebView
import webviewcache.CachedWebView

@Composable
internal fun CachableWebViewInternalComponent(
    startUrl: String,
    webviewCacheKey: String,
    state: WebViewState,
    onRedirectedToUrl: (String) -> Unit,
) {
    // The factory's callbacks are created once, so these holders let them see the values from
    // later recompositions.
    val immutableUrl = rememberUpdatedState(startUrl)
    val immutableState = rememberUpdatedState(state)
    val immutableListener = rememberUpdatedState(onRedirectedToUrl)
    val activity = LocalActivity.current

    // The entry point is looked up once per composition, and requireNotNull throws when there is
    // no hosting activity.
    val cacheStore = remember {
        EntryPointAccessors.fromActivity(requireNotNull(activity), WebViewDependencies::class.java).webViewCacheStore
    }

    val appConfigWebViewConfigurator = remember {
        EntryPointAccessors.fromActivity(requireNotNull(activity), WebViewDependencies::class.java).webViewConfigurator
    }

    // Remembered so the same bundle is read when the view is obtained and written when it is
    // returned to the cache.
    val loadedPages = remember {
        PageLoadedBundle()
    }

    // Maps a 0–100 progress value to a fraction, so 45 becomes Progress(0.45f). It is ignored once
    // loading is Finished, so a late callback cannot move the state back to progress.
    fun updateProgress(progress: Int) {
        if (immutableState.value.loadingState is LoadingState.Finished) {
            return
        }
        immutableState.value.loadingState = LoadingState.Progress(progress / 100f)
    }

    fun createSwipeRefreshLayout(context: Context) = SwipeRefreshLayout(context).apply {
        val cacheWebView = cacheStore.obtain(
            key = webviewCacheKey,
            context = context,
        )
        // A reused page that counts as already loaded goes straight to Finished and never shows
        // progress.
        if (loadedPages.isPageLoaded(cacheWebView.isExpired)) {
            state.loadingState = LoadingState.Finished
        }
        val newWebView = cacheWebView.webView

        appConfigWebViewConfigurator.configure(newWebView)
        newWebView.invalidate()
        newWebView.webChromeClient = ProgressWebChromeClient(::updateProgress)
        newWebView.webViewClient = WebViewClientFactory.create(
            webViewState = { immutableState.value },
            startUrl = { immutableUrl.value },
            onUrlChanged = { immutableListener.value },
            swipeRefreshLayout = this,
        )
        // Pull-to-refresh reloads the page in place.
        setOnRefreshListener {
            newWebView.reload()
        }
        immutableState.value.webView = newWebView

        // The tag is how the release handler finds this view again inside the layout.
        newWebView.tag = WEBVIEW_TAG
        addView(newWebView)
    }

    // Hands the web view back to the cache when the layout leaves the composition.
    fun attachListeners(swipeRefreshLayoutWithWebView: SwipeRefreshLayout) {
        // The view is detached here so it can be added to a new layout the next time it is
        // obtained.
        val webView = swipeRefreshLayoutWithWebView.findViewWithTag<CachableWebView>(WEBVIEW_TAG).apply {
            removeFromParent()
        }

        // The expiry flag is built from whether loading had stopped when the view was released.
        cacheStore.put(
            key = webviewCacheKey,
            webViewLike = CachedWebView(
                webView = webView,
                isExpired = loadedPages.toBundle(!immutableState.value.isLoading),
            ),
        )
        // The state stops pointing at a view that the cache now owns.
        immutableState.value.webView = null
    }

    AndroidView(
        factory = { context ->
            createSwipeRefreshLayout(context)
        },
        onRelease = { swipeRefreshLayoutWithWebView ->
            attachListeners(swipeRefreshLayoutWithWebView)
        },
    )
}

private const val WEBVIEW_TAG = "homePageWebView"
