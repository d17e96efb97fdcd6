/*
 * Shows a web view for a start URL, keeps it in step with its inputs, and draws load progress and
 * an error overlay on top. A single remembered WebViewState is shared by the inner web view
 * component, both effects and the overlays. The effects read the view from that state and do
 * nothing while it is still null.
 */
package com.dravono.apps.feature.community.event.details.pagebuilder

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import ui.web.composable.PageLoadErrorComponent
import ui.web.composable.PageLoadProgressIndicator
import webview.LoadingState
import webview.WebViewState

/** @param forceRefresh When true, reloads the current page and calls [onForceRefreshStarted]. */
@Composable
fun HomePageWebViewComponent(
    startUrl: String,
    webviewCacheKey: String,
    forceRefresh: Boolean,
    onRedirectedToUrl: (String) -> Unit,
    onForceRefreshStarted: () -> Unit
) {
    // Remembered across recompositions, so the effects and the retry action work on the same state
    // as the inner component.
    val webViewState = remember { WebViewState() }
    // Lets the retry lambda read the newest startUrl without being recreated.
    val currentUrl = rememberUpdatedState(startUrl)

    Box(modifier = Modifier, contentAlignment = Alignment.TopStart) {
        CachableWebViewInternalComponent(
            startUrl = startUrl,
            webviewCacheKey = webviewCacheKey,
            state = webViewState,
            onRedirectedToUrl = onRedirectedToUrl,
        )

        LaunchedEffect(startUrl) {
            // Don't reload the page if it was created new and is still loading
            val webView = webViewState.webView ?: return@LaunchedEffect
            // A view still loading the same URL only has its state marked Started; a changed URL
            // or a page that has finished loading goes to loadUrl.
            if (webView.originalUrl == startUrl && webViewState.isLoading) {
                webViewState.loadingState = LoadingState.Started
            } else {
                // The url changed or the page was already loaded, so we reload the page
                webView.loadUrl(startUrl)
            }
        }

        // Read through updated state, so a new callback is used without restarting the effect.
        val currentOnRefreshStarted = rememberUpdatedState(onForceRefreshStarted)
        // Keyed on the flag, so the reload runs only when forceRefresh changes to true, not on
        // every recomposition while it stays true.
        LaunchedEffect(forceRefresh) {
            if (forceRefresh) {
                val webView = webViewState.webView ?: return@LaunchedEffect
                webView.reload()
                currentOnRefreshStarted.value.invoke()
            }
        }

        PageLoadProgressIndicator(webViewState.loadingState)

        val error = webViewState.error
        // The error overlay shows once a load has ended in an error.
        AnimatedVisibility(
            visible = webViewState.showError && error != null,
            enter = fadeIn(),
            exit = fadeOut(),
        ) {
            if (error != null) {
                PageLoadErrorComponent(
                    pageLoadError = error,
                    onActionClick = remember(currentUrl) { { webViewState.webView?.loadUrl(currentUrl.value) } }
                )
            }
        }
    }
}
