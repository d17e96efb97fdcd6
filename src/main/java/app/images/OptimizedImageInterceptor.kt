/*
 * Coil interceptor that turns OptimizedImage request data into a concrete URL for the resolved
 * size, with the provider building the URL and supplying HTTP headers. Requests with any other
 * data pass through unchanged, and both paths continue down the chain through proceed.
 */
package app.images

import coil3.intercept.Interceptor
import coil3.network.NetworkHeaders
import coil3.network.httpHeaders
import coil3.request.ImageRequest
import coil3.request.ImageResult
import imageops.ImageHeader
import imageops.ImageOpsProvider
import imageops.OptimizedImage
import coil3.size.Size

class OptimizedImageInterceptor(private val provider: ImageOpsProvider) : Interceptor {

    private fun buildRequest(initialRequest: ImageRequest, dravonoImage: OptimizedImage, size: Size): ImageRequest {
        // Height is passed before width. Example: a size 200 px wide with undefined height gives
        // width Success(200) and height Empty.
        val url = provider.buildUrl(dravonoImage, size.height.toImageResult(), size.width.toImageResult())
        return initialRequest.newBuilder().data(url).httpHeaders(buildHeaders(provider.headers)).build()
    }

    private fun buildHeaders(headers: List<ImageHeader>) = NetworkHeaders.Builder()
        .apply {
            headers.forEach { add(it.name, it.value) }
        }
        .build()

    override suspend fun intercept(chain: Interceptor.Chain): ImageResult {
        val request = chain.request
        val data = request.data

        // The if-expression only picks which chain proceed is called on, so the rewritten request
        // replaces the original one.
        return if (data is OptimizedImage) {
            chain.withRequest(buildRequest(request, data, chain.size))
        } else {
            chain
        }.proceed()
    }
}
