package com.dravono.apps

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.recyclerview.widget.RecyclerView
import coil3.SingletonImageLoader
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper
import stubs.server.TestBackend
import java.io.FileOutputStream
import java.util.concurrent.TimeUnit

/**
 * README's start command: starts the event backend and the launcher as a user would, opens the screen that
 * `-Dopen` names (exhibitors, people, products, image, filters) from it and writes a PNG of the window.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Launch {
    @Test
    fun launch() {
        val backend = TestBackend.start()
        val open = System.getProperty("open", "exhibitors")
        // The image screen opens at the start (the launcher's EXTRA_SCREEN): opened by a tap once the launcher
        // shows, its image is never asked for under Robolectric.
        val start = Intent().apply { if (open == "image") putExtra(LauncherActivity.EXTRA_SCREEN, LauncherActivity.SCREEN_IMAGE) }
        val launcher = Robolectric.buildActivity(LauncherActivity::class.java, start).setup().get()
        val button = mapOf(
            "exhibitors" to R.id.exhibitorsButton, "people" to R.id.peopleButton, "products" to R.id.productsButton,
            "image" to R.id.imageButton, "filters" to R.id.filtersButton,
        )
        if (open != "image") launcher.findViewById<android.view.View>(button.getValue(open))!!.performClick()
        // A screen that is an Activity of its own is started from the launcher's intent.
        val activity = shadowOf(launcher).nextStartedActivity?.let { Robolectric.buildActivity(Class.forName(it.component!!.className) as Class<Activity>, it).setup().get() } ?: launcher
        val list = { activity.findViewById<RecyclerView>(R.id.recyclerView) }
        // the image decoded (held in the loader's memory cache), the frames moving on while it loads
        val images = { ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS); SingletonImageLoader.get(activity).memoryCache!!.keys.size }
        TestBackend.awaitUntil {
            when (open) {
                "image" -> images() > 0
                "filters" -> list()?.getChildAt(0)?.findViewById<RecyclerView>(R.id.recyclerView)?.adapter?.let { it.itemCount > 0 } == true
                else -> list()?.adapter?.let { it.itemCount > 7 } == true
            }
        }
        ShadowLooper.idleMainLooper()
        val root = activity.window.decorView
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val file = System.getProperty("screen", "target/screen.png")
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("SCREEN ${root.width}x${root.height} -> $file")
    }
}
