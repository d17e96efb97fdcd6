/*
 * Shows the hosted buyer page in a WebView that loads the URL held in the view model's state, with
 * a progress bar and a fading error overlay that offers a retry. The configurator comes from the
 * activity's Hilt graph and is applied by SimpleWebViewComponent. Back presses step through
 * WebView history first.
 */
package com.dravono.apps.feature.hostedbuyer

import androidx.activity.compose.BackHandler
import androidx.activity.compose.LocalActivity
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import dagger.hilt.android.EntryPointAccessors
import ui.web.composable.PageLoadErrorComponent
import ui.web.composable.PageLoadProgressIndicator
import ui.web.composable.SimpleWebViewComponent
import webview.LoadingState
import webview.WebViewState
import webview.rememberWebViewState

@Composable
fun HostedBuyerWebViewComponent(viewModel: HostedBuyerViewModel) {
    val webViewState = rememberWebViewState()
    val uiState by viewModel.state.collectAsState()
    val activity = LocalActivity.current

    // remember keeps one configurator across recompositions; requireNotNull throws if the
    // composition has no activity.
    val configurator = remember {
        EntryPointAccessors.fromActivity(
            requireNotNull(activity),
            WebViewConfiguratorProvider::class.java,
        ).getConfigurator()
    }

    BackHandler(enabled = true) { handleBack(webViewState, viewModel) }

    Box {
        SimpleWebViewComponent(
            startUrl = uiState.url,
            state = webViewState,
            webViewConfigurator = configurator,
        )
        // Reruns each time the state URL changes; if the WebView already shows that URL and is
        // idle, it only marks loading finished instead of reloading.
        LaunchedEffect(uiState.url) {
            webViewState.webView?.run {
                if (originalUrl == uiState.url && !webViewState.isLoading) {
                    webViewState.loadingState = LoadingState.Finished // update UI
                } else {
                    loadUrl(uiState.url)
                }
            }
        }
        PageLoadProgressIndicator(webViewState.loadingState)

        // The visibility flag does not narrow error's type, so the content checks it again before
        // passing it on.
        webViewState.error.let { error ->
            AnimatedVisibility(
                webViewState.showError && error != null,
                enter = fadeIn(),
                exit = fadeOut(),
            ) {
                if (error != null) {
                    PageLoadErrorComponent(
                        pageLoadError = error,
                        onActionClick = { loadUrl(webViewState, uiState) },
                    )
                }
            }
        }
    }
}

/**
 * The view model hears the back press only when there is no WebView or it has no history.
 */
private fun handleBack(
    webViewState: WebViewState,
    viewModel: HostedBuyerViewModel,
) {
    val webView = webViewState.webView
    if (webView != null && webView.canGoBack()) {
        webView.goBack()
    } else {
        viewModel.onBackPressed()
    }
}

/**
 * Retry reloads the state URL and does nothing if no WebView exists yet.
 */
private fun loadUrl(webViewState: WebViewState, uiState: HostedBuyerState) {
    webViewState.webView?.loadUrl(uiState.url)
}
