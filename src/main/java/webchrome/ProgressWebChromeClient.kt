/*
 * Passes each WebView progress callback to the supplied lambda, unchanged.
 */
package webchrome

import android.webkit.WebChromeClient
import android.webkit.WebView

/** Reports a page's load progress, 0 to 100. */
class ProgressWebChromeClient(private val onProgress: (Int) -> Unit) : WebChromeClient() {
    override fun onProgressChanged(view: WebView, newProgress: Int) {
        onProgress(newProgress)
    }
}
