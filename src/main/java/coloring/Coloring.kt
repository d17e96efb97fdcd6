package coloring

import androidx.annotation.ColorInt

/** The colours a screen is drawn in: its accent and the text on the accent. */
data class Coloring(
    @ColorInt val accentColor: Int,
    @ColorInt val onAccentColor: Int = 0xFFFFFFFF.toInt(),
)
