package com.dravono.apps.core.ui.utils

import android.text.TextPaint
import android.text.style.URLSpan

/**
 * A URLSpan which ensures to set the text as not underlined
 */
public class NoUnderlineUrlSpan(url: String) : URLSpan(url) {
  override fun updateDrawState(ds: TextPaint) {
    // The parent applies link color and underline first; only the underline is then cleared.
    super.updateDrawState(ds)
    ds.isUnderlineText = false
  }
}
