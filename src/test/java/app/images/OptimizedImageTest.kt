/*
 * Checks that an image requested through OptimizedImage.Url reaches the test backend with query
 * parameters that match the size it is loaded at. The first test opens the launcher on its image
 * screen and waits until the backend has recorded the product image request at 160 by 160. The
 * second test bypasses any screen and enqueues requests on the app's singleton image loader. It
 * then compares the backend's most recent recorded request path with the size that was asked for.
 * Each test starts its own backend before anything loads.
 */
package app.images

import android.content.Intent
import org.robolectric.RuntimeEnvironment
import coil3.SingletonImageLoader
import coil3.request.ImageRequest
import coil3.request.SuccessResult
import coil3.size.Dimension
import coil3.size.Size
import com.dravono.apps.LauncherActivity
import imageops.OptimizedImage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import stubs.server.TestBackend

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class OptimizedImageTest {

    @Test
    fun theImageScreenLoadsTheProductImageAtTheSizeItIsShownAt() {
        val backend = TestBackend.start()
        val intent = Intent(Intent.ACTION_MAIN).putExtra(LauncherActivity.EXTRA_SCREEN, LauncherActivity.SCREEN_IMAGE)
        Robolectric.buildActivity(LauncherActivity::class.java, intent).setup()
        // The wait ends only once this exact path and query string is among the recorded image
        // requests.
        TestBackend.awaitUntil { "/images/prod-rover.png?w=160&h=160" in backend.imageRequests }
    }

    @Test
    fun theOptimisedUrlCarriesTheSizeAskedForAndLeavesOutAnUnknownSide() {
        val backend = TestBackend.start()
        // The property ends in /graphql, and removing that ending leaves the server root that the
        // image path is appended to.
        val base = System.getProperty("event.backend").removeSuffix("/graphql")
        // Returns the request's job so the caller can wait for it and read its result.
        fun load(size: Size) = SingletonImageLoader.get(RuntimeEnvironment.getApplication()).enqueue(
            ImageRequest.Builder(RuntimeEnvironment.getApplication()).data(OptimizedImage.Url("$base/images/prod-kit.png")).size(size).build()
        ).job
        val sized = load(Size(200, 100))
        TestBackend.awaitUntil { sized.isCompleted }
        assertTrue(sized.getCompleted() is SuccessResult)
        // This relies on the request just made being the last one the backend recorded.
        assertEquals("/images/prod-kit.png?w=200&h=100", backend.imageRequests.last())

        // With an undefined height, the expected path keeps w=120 and carries no h parameter.
        val widthOnly = load(Size(Dimension(120), Dimension.Undefined))
        TestBackend.awaitUntil { widthOnly.isCompleted }
        assertEquals("/images/prod-kit.png?w=120", backend.imageRequests.last())
    }
}
