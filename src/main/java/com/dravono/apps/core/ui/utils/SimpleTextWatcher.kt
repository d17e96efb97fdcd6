/*
 * Gives empty bodies for all three TextWatcher methods, so subclasses override only the callbacks
 * they need.
 */
package com.dravono.apps.core.ui.utils

import android.text.Editable
import android.text.TextWatcher

abstract class SimpleTextWatcher : TextWatcher {

    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

    override fun afterTextChanged(s: Editable) {}

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
}
