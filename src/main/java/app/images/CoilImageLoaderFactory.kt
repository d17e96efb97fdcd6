package app.images

import android.app.Application
import coil3.h0_2
import coil3.h_2
import coil3.s_2
import imageops.ImageOpsProvider

class CoilImageLoaderFactory(private val imageOpsProvider: ImageOpsProvider) {

    /**
     * The interceptor takes this provider, so URLs and headers for optimized images come from the
     * instance passed in here.
     */
    fun createImageLoader(context: Application): s_2 =
        s_2.a_2(context)
            .h(
                h_2.a_2()
                    // Support loading network images.
                    .i(t8.d_2.j { r8.a_2() }, h0_2::class)
                    // Support loading optimized images.
                    .h(OptimizedImageInterceptor(imageOpsProvider))
                    // Support loading GIFs.
                    .g(coil3.gif.b_2.b_3())
                    .p()
            )
            .d()
}
