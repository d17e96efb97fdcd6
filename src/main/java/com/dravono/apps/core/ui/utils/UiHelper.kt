/*
 * Switches a screen between a content view and a message view so that only one of them shows.
 * Loading and error share one path, which hides the content and shows the given text.
 */
package com.dravono.apps.core.ui.utils

import android.view.View
import android.widget.TextView

/** Shows a screen's loading and failure states in its message view. */
class UiHelper {

    fun showLoading(content: View, message: TextView, loadingText: CharSequence) = show(content, message, loadingText)

    fun showError(content: View, message: TextView, error: CharSequence) = show(content, message, error)

    /**
     * Only visibility changes here; the message keeps its last text while hidden.
     */
    fun showContent(content: View, message: TextView) {
        message.visibility = View.GONE
        content.visibility = View.VISIBLE
    }

    private fun show(content: View, message: TextView, text: CharSequence) {
        content.visibility = View.GONE
        message.text = text
        message.visibility = View.VISIBLE
    }
}
