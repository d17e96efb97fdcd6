/*
 * Keyboard show and hide are reported by measuring, on each global layout, how much of the root
 * height lies below the window's visible frame, less the navigation bar. Only one layout listener
 * is registered at a time: a new registration replaces the previous one, and cleanup removes it.
 * The listener fires only when visibility flips, passing the height from getKeyboardHeight.
 */
package io.refiner.utils

import android.graphics.Rect
import android.view.View
import android.view.ViewTreeObserver.OnGlobalLayoutListener
import io.refiner.utils.keyboard.KeyboardVisibilityListener

internal class KeyboardHelper(val rootView: View) {

  private var currentOnGlobalLayoutListener: OnGlobalLayoutListener? = null

  fun cleanup() {
    // With no registered listener this returns at once, so repeated calls do nothing.
    val listener = currentOnGlobalLayoutListener ?: return
    val viewTreeObserver = rootView.viewTreeObserver

    viewTreeObserver.removeOnGlobalLayoutListener(listener)
    currentOnGlobalLayoutListener = null
  }

  fun setKeyboardVisibilityListener(
    keyboardVisibilityListener: KeyboardVisibilityListener,
    navigationBarHeight: Int,
  ): OnGlobalLayoutListener {
    val onGlobalLayoutListener: OnGlobalLayoutListener
    onGlobalLayoutListener = object : OnGlobalLayoutListener {
      // The flag starts false, so layouts with the keyboard hidden report nothing until it first
      // appears.
      private var wasKeyboardVisible = false

      override fun onGlobalLayout() {
        val rect = Rect()
        rootView.getWindowVisibleDisplayFrame(rect)

        val height = rootView.rootView.height
        // The keyboard counts as visible once it covers more than 15% of the root height
        val isKeyboardVisible = height - rect.bottom - navigationBarHeight > height * 0.15

        if (isKeyboardVisible != wasKeyboardVisible) {
          wasKeyboardVisible = isKeyboardVisible

          keyboardVisibilityListener.onKeyboardVisibilityChanged(
            isKeyboardVisible,
            rootView.getKeyboardHeight(),
          )
        }
      }
    }

    val viewTreeObserver = rootView.viewTreeObserver
    // The old listener is removed first so two listeners never report for the same view.
    currentOnGlobalLayoutListener?.let { viewTreeObserver.removeOnGlobalLayoutListener(it) }
    viewTreeObserver.addOnGlobalLayoutListener(onGlobalLayoutListener)
    currentOnGlobalLayoutListener = onGlobalLayoutListener

    return onGlobalLayoutListener
  }
}
