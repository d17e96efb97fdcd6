package app.images

import coil3.intercept.d_2
import coil3.network.n
import coil3.request.f_2
import coil3.request.i_2
import imageops.ImageHeader
import imageops.ImageOpsProvider
import imageops.OptimizedImage
import u8.h_2

class OptimizedImageInterceptor(private val provider: ImageOpsProvider) : d_2 {

    private fun buildRequest(initialRequest: f_2, dravonoImage: OptimizedImage, size: h_2): f_2 {
        // Runs for each request, so the URL is built from the size resolved for this chain.
        val url = provider.buildUrl(dravonoImage, size.b().toImageResult(), size.a().toImageResult())
        return coil3.network.h_2.d(initialRequest.A().c(url), buildHeaders(provider.headers)).a()
    }

    private fun buildHeaders(headers: List<ImageHeader>) = n.a_2()
        .apply {
            headers.forEach { a(it.name, it.value) }
        }
        .b()

    override suspend fun a(chain: d_2.a_2): i_2 {
        val request = chain.request
        val data = request.d()

        // Only OptimizedImage data is rewritten with the provider's URL and headers; any other
        // data proceeds unchanged.
        return if (data is OptimizedImage) {
            chain.b(buildRequest(request, data, chain.size))
        } else {
            chain
        }.a()
    }
}
