package coloring

import androidx.annotation.ColorInt

/** The colours a session is drawn in: its accent and its text. */
data class SessionColoring(@ColorInt val accent: Int, @ColorInt val text: Int)
