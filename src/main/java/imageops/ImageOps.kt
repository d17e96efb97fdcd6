package imageops

/** An image that the image service can hand out at the size it is drawn at. */
sealed interface OptimizedImage {
    data class Url(val url: String) : OptimizedImage
}

/** One side of the size asked for: none ([Empty]) or [Success] with its pixels. */
sealed interface ImageResult {
    data object Empty : ImageResult
    data class Success(val pixels: Int) : ImageResult
}

data class ImageHeader(val name: String, val value: String)

/**
 * Builds the address of an [OptimizedImage] at a size: the image's own address with the width `w` and
 * height `h` it is drawn at (a side left out when it is not known); [headers] go with each request.
 */
class ImageOpsProvider(val headers: List<ImageHeader> = emptyList()) {

    fun buildUrl(image: OptimizedImage, height: ImageResult, width: ImageResult): String = when (image) {
        is OptimizedImage.Url -> {
            val sides = listOf("w" to width, "h" to height)
                .mapNotNull { (name, side) -> (side as? ImageResult.Success)?.let { "$name=${it.pixels}" } }
            if (sides.isEmpty()) image.url else image.url + (if ('?' in image.url) "&" else "?") + sides.joinToString("&")
        }
    }
}
