package com.dravono.apps.core.ui.utils

import androidx.core.graphics.Insets
import androidx.core.view.WindowInsetsCompat

/**
 * The two types are OR-ed into one mask, so the returned insets cover the union of both.
 */
public val WindowInsetsCompat.getImeAndSystemBarsInsets: Insets get() = getInsets(WindowInsetsCompat.Type.i() or WindowInsetsCompat.Type.c())

/**
 * Same union as above, widened by a third type in the mask.
 */
public val WindowInsetsCompat.getImeSystemBarsAndCutoutInsets: Insets
  get() = getInsets(WindowInsetsCompat.Type.i() or WindowInsetsCompat.Type.c() or WindowInsetsCompat.Type.d())
