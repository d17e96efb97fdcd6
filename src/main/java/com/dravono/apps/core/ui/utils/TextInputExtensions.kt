package com.dravono.apps.core.ui.utils

import android.text.Editable
import android.text.Spanned
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.core.text.HtmlCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import coloring.Coloring

/** Calls [onTextChanged] with the text after each change. */
fun TextView.addTextChangedCallback(onTextChanged: (CharSequence) -> Unit) {
    addTextChangedListener(object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) = Unit
        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) = onTextChanged(s)
        override fun afterTextChanged(s: Editable) = Unit
    })
}

/** Calls [onChanged] with the text once it has not changed for [delayMillis]. */
fun TextView.onTextChangedDebounced(delayMillis: Long, onChanged: (CharSequence) -> Unit) {
    val latest = Runnable { onChanged(text) }
    addTextChangedCallback {
        removeCallbacks(latest)
        postDelayed(latest, delayMillis)
    }
}

fun TextView.addDelayedTextWatcher(delay: Long, onDelayedTextChanged: (CharSequence) -> Unit) = onTextChangedDebounced(delay, onDelayedTextChanged)

/** The field's cursor, handles and underline in the accent colour. */
fun EditText.colorize(coloring: Coloring) {
    backgroundTintList = colorStateList(coloring.accentColor)
    highlightColor = coloring.accentColor.withAlpha(0x55)
}

fun EditText.applyColors(coloring: Coloring) = colorize(coloring)

fun String.parseHtml(): Spanned = HtmlCompat.fromHtml(this, HtmlCompat.FROM_HTML_MODE_COMPACT)

/** Focuses the field and brings up the keyboard. */
fun View.showKeyboard() {
    requestFocus()
    ViewCompat.getWindowInsetsController(this)?.show(WindowInsetsCompat.Type.ime())
}

/** The view's padding grows by the system bars' insets. */
fun applyWindowInsetsPadding(view: View) {
    val start = view.paddingLeft
    val top = view.paddingTop
    val end = view.paddingRight
    val bottom = view.paddingBottom
    ViewCompat.setOnApplyWindowInsetsListener(view) { v, insets ->
        val bars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
        v.setPadding(start + bars.left, top + bars.top, end + bars.right, bottom + bars.bottom)
        insets
    }
}
