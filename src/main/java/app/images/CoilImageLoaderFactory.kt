/*
 * Builds a Coil ImageLoader whose components fetch Uri data over OkHttp, decode GIFs, and run
 * OptimizedImageInterceptor so OptimizedImage requests are rewritten into provider URLs before
 * fetching. The ImageOpsProvider given to the constructor is handed on to that interceptor.
 */
package app.images

import android.app.Application
import coil3.ComponentRegistry
import coil3.ImageLoader
import coil3.Uri
import coil3.gif.GifDecoder
import coil3.network.okhttp.OkHttpNetworkFetcherFactory
import imageops.ImageOpsProvider
import okhttp3.OkHttpClient

class CoilImageLoaderFactory(private val imageOpsProvider: ImageOpsProvider) {

    /**
     * Each call builds a new loader with its own component registry.
     */
    fun createImageLoader(context: Application): ImageLoader =
        ImageLoader.Builder(context)
            .components(
                ComponentRegistry.Builder()
                    // Support loading network images.
                    .add(OkHttpNetworkFetcherFactory(callFactory = { OkHttpClient() }), Uri::class)
                    // Support loading optimized images.
                    .add(OptimizedImageInterceptor(imageOpsProvider))
                    // Support loading GIFs.
                    .add(GifDecoder.Factory())
                    .build()
            )
            .build()
}
