package colors

import androidx.annotation.ColorInt
import com.dravono.apps.core.ui.utils.withAlpha as alphaOf

/** The colour with its alpha replaced by [alpha] (0 to 255). */
@ColorInt
fun withAlpha(@ColorInt color: Int, alpha: Int): Int = color.alphaOf(alpha)
