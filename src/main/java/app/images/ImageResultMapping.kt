/*
 * Converts a Coil dimension to ImageResult: Undefined becomes Empty, pixels Success.
 */
package app.images

import imageops.ImageResult
import coil3.size.Dimension

fun Dimension.toImageResult() = when (this) {
    Dimension.Undefined -> ImageResult.Empty
    is Dimension.Pixels -> ImageResult.Success(px)
}
