/*
 * Wraps a lambda as an OnBackPressedCallback; enabled only sets the initial state passed to the
 * superclass.
 */
package com.dravono.apps.core.ui.utils

import androidx.activity.OnBackPressedCallback

class BackPressedCallback(
    private val enabled: Boolean,
    private val onBackPressed: () -> Unit,
) : OnBackPressedCallback(enabled) {
    override fun handleOnBackPressed() {
        onBackPressed.invoke()
    }
}
