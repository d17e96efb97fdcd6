package app.images

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.layout.ContentScale
import coil3.compose.AsyncImage
import imageops.OptimizedImage

/**
 * Image composable loading [imageUrl] as an [OptimizedImage.Url].
 * [AsyncImage] can also be used directly, passing an [OptimizedImage] as data source.
 */
@Composable
fun OptimizedAsyncImage(
    modifier: Modifier = Modifier,
    imageUrl: String,
    error: Painter? = null,
    placeholder: Painter? = null,
    contentDescription: String?,
    contentScale: ContentScale = ContentScale.Fit,
) {
    // Wrapping the URL in OptimizedImage.Url lets OptimizedImageInterceptor swap in a
    // size-specific, provider-built URL when the loader from CoilImageLoaderFactory is used.
    AsyncImage(
        model = OptimizedImage.Url(imageUrl),
        error = error,
        placeholder = placeholder,
        contentDescription = contentDescription,
        modifier = modifier,
        contentScale = contentScale,
    )
}
