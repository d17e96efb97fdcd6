package colorutils

import androidx.core.graphics.ColorUtils

object ColorMixer {
    /** [base] with [ratio] (0–1) of [mixed] in it. */
    fun mix(base: Int, mixed: Int, ratio: Float): Int = ColorUtils.blendARGB(base, mixed, ratio)
}
