/*
 * Takes strings posted by page JavaScript, converts them to message types and republishes the
 * recognized ones on a shared flow. Emission runs in a main-dispatcher coroutine because
 * JavaScript interface calls arrive on a WebView background thread.
 */
package com.dravono.apps.feature.hostedbuyer.customcallback

import android.webkit.JavascriptInterface
import androidx.annotation.Keep
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.launch

@Keep
class AndroidWebViewCallback(
    private val mainDispatcher: CoroutineDispatcher,
    private val messageConverter: MessageConverter,
) {
    private val callbackScope = CoroutineScope(mainDispatcher + SupervisorJob())
    /**
     * With no replay or buffer, messages emitted while nothing collects are lost.
     */
    private val _webViewMessage = MutableSharedFlow<WebViewMessageType>()
    val webViewMessage: SharedFlow<WebViewMessageType> = _webViewMessage.asSharedFlow()

    @Keep
    @JavascriptInterface
    fun postMessage(message: String) {
        messageConverter.parse(message)?.let {
            callbackScope.launch { _webViewMessage.emit(it) }
        }
    }
}
