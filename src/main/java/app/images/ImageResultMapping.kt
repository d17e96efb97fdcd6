package app.images

import imageops.ImageResult
import u8.a_2

/**
 * Exhaustive without an else, so a new case fails compilation here.
 */
fun a_2.toImageResult() = when (this) {
    a_2.b_2 -> ImageResult.Empty
    is a_2.a_3 -> ImageResult.Success(f())
}
