/*
 * Forwards bottom sheet state changes to a lambda with the sheet view and the new
 * BottomSheetBehavior state constant; slide offsets are ignored.
 */
package com.dravono.apps.core.ui.utils

import android.view.View
import com.google.android.material.bottomsheet.BottomSheetBehavior

class BottomSheetStateListener(
    private val onStateChangedListener: (bottomSheet: View, newState: Int) -> Unit
) : BottomSheetBehavior.BottomSheetCallback() {
    override fun onStateChanged(bottomSheet: View, newState: Int) {
        onStateChangedListener(bottomSheet, newState)
    }

    override fun onSlide(bottomSheet: View, slideOffset: Float) {
        // not needed here
    }
}
