/*
 * Embeds an Android WebView inside a SwipeRefreshLayout in Compose and binds it to a WebViewState.
 * The factory builds the views once. It configures the WebView, installs a chrome client that
 * writes load progress into the state and a client from WebViewClientFactory, then attaches the
 * WebView to the state. onRelease detaches the WebView from its parent and clears the state's
 * reference.
 */
package ui.web.composable

import android.view.ViewGroup
import android.webkit.WebView
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.viewinterop.AndroidView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.dravono.apps.core.ui.utils.removeFromParent
import webview.LoadingState.Finished
import webview.LoadingState.Progress
import webview.WebViewClientFactory
import webview.WebViewSetup
import webview.WebViewState
import webchrome.ProgressWebChromeClient

@Composable
internal fun SimpleWebViewComponent(
    startUrl: String,
    state: WebViewState,
    webViewConfigurator: WebViewSetup,
) {
    // The factory runs only once, so the callbacks it creates must read the state and start URL
    // through these holders. That way they see the values from the latest recomposition.
    val webViewState = rememberUpdatedState(newValue = state)
    val startUrlState = rememberUpdatedState(newValue = startUrl)
    AndroidView(
        factory = { context ->
            SwipeRefreshLayout(context).apply layout@{
                val webView =
                    WebView(context).apply {
                        webViewConfigurator.configure(this@apply)

                        invalidate()

                        // The chrome client reports progress from 0 to 100, which is scaled to a
                        // fraction, so 45 becomes 0.45f. Updates are skipped once the state is
                        // Finished, so late progress callbacks cannot set it back to Progress.
                        webChromeClient = ProgressWebChromeClient { progress ->
                            if (webViewState.value.loadingState !is Finished) {
                                webViewState.value.loadingState = Progress(fraction = progress / 100f)
                            }
                        }

                        webViewClient = WebViewClientFactory.create(
                            webViewState = { webViewState.value },
                            startUrl = { startUrlState.value },
                            onUrlChanged = { { } },
                            swipeRefreshLayout = this@layout,
                        )
                        // setOnRefreshListener resolves to the enclosing SwipeRefreshLayout, and
                        // reload resolves to the WebView. A pull-to-refresh gesture therefore
                        // reloads the current page.
                        setOnRefreshListener { reload() }
                        webViewState.value.attach(this)
                    }
                // onRelease finds the WebView again by this tag, so the two strings must stay
                // identical.
                webView.tag = "defaultWebView"
                addView(
                    webView,
                    ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT),
                )
            }
        },
        onRelease = { swipeRefreshLayoutWithWebView ->
            val webView = swipeRefreshLayoutWithWebView.findViewWithTag<WebView>("defaultWebView")
            webView.removeFromParent()
            webViewState.value.attach(null)
        },
    )
}
