/*
 * Gives the combined insets of the keyboard and system bars, with a second variant that also
 * includes display cutouts.
 */
package com.dravono.apps.core.ui.utils

import androidx.core.graphics.Insets
import androidx.core.view.WindowInsetsCompat

public val WindowInsetsCompat.getImeAndSystemBarsInsets: Insets get() = getInsets(WindowInsetsCompat.Type.ime() or WindowInsetsCompat.Type.systemBars())

public fun WindowInsetsCompat.getImeSystemBarsAndCutoutInsets(): Insets =
  getInsets(WindowInsetsCompat.Type.ime() or WindowInsetsCompat.Type.systemBars() or WindowInsetsCompat.Type.displayCutout())
