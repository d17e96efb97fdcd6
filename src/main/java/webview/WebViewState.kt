package webview

import android.webkit.WebView
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue

/**
 * What a web page component shows: the web view it drives, how far the page has loaded, and the error
 * of the last load (cleared when a load starts). Compose reads each value as state.
 */
class WebViewState {
    var webView: WebView? by mutableStateOf(null)
    var loadingState: LoadingState by mutableStateOf(LoadingState.Started)
    var error: PageLoadError? by mutableStateOf(null)

    val isLoading: Boolean
        get() = loadingState !is LoadingState.Finished

    /** The last load ended in an error. */
    val showError: Boolean
        get() = error != null && !isLoading

    fun attach(webView: WebView?) {
        this.webView = webView
    }
}

@Composable
fun rememberWebViewState(): WebViewState = remember { WebViewState() }

sealed class LoadingState {
    data object Started : LoadingState()
    data class Progress(val fraction: Float) : LoadingState()
    data object Finished : LoadingState()
}

sealed class PageLoadError {
    data class HttpError(val statusCode: Int) : PageLoadError()
    data class WebError(val errorCode: Int, val description: String) : PageLoadError()
}
