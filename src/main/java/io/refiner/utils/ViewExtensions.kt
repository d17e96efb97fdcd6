package io.refiner.utils

import android.view.View
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat

/**
 * The height the soft keyboard covers at the bottom of the window, 0 when it is hidden.
 */
internal fun View.getKeyboardHeight(): Int =
  ViewCompat.getRootWindowInsets(this)?.getInsets(WindowInsetsCompat.Type.ime())?.bottom ?: 0
