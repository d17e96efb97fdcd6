package webview

import android.graphics.Bitmap
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

/**
 * The web view client of the page components: it moves the [WebViewState] through a load (started,
 * finished, the main frame's error), ends the pull-to-refresh, and hands a navigation away from the start
 * page to the current redirect listener instead of loading it.
 */
object WebViewClientFactory {

    fun create(
        webViewState: () -> WebViewState,
        startUrl: () -> String,
        onUrlChanged: () -> (String) -> Unit,
        swipeRefreshLayout: SwipeRefreshLayout,
    ): WebViewClient = object : WebViewClient() {

        override fun onPageStarted(view: WebView, url: String?, favicon: Bitmap?) {
            webViewState().error = null
            webViewState().loadingState = LoadingState.Started
        }

        override fun onPageFinished(view: WebView, url: String?) {
            webViewState().loadingState = LoadingState.Finished
            swipeRefreshLayout.isRefreshing = false
        }

        override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
            if (request.isForMainFrame) {
                webViewState().error = PageLoadError.WebError(error.errorCode, error.description.toString())
            }
        }

        override fun onReceivedHttpError(view: WebView, request: WebResourceRequest, errorResponse: WebResourceResponse) {
            if (request.isForMainFrame) {
                webViewState().error = PageLoadError.HttpError(errorResponse.statusCode)
            }
        }

        override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
            val url = request.url.toString()
            if (!request.isForMainFrame || request.isRedirect || url == startUrl()) return false
            onUrlChanged()(url)
            return true
        }
    }
}
