/*
 * Defines a callback for keyboard visibility changes with the covered height; as a fun interface,
 * a lambda can implement it.
 */
package io.refiner.utils.keyboard

internal fun interface KeyboardVisibilityListener {
  fun onKeyboardVisibilityChanged(isVisible: Boolean, keyboardHeight: Int)
}
