/*
 * launch starts the backend and the launcher, maps the -Dopen name to a launcher button and clicks
 * it. It then polls a readiness check chosen per screen, and some of those checks also tap into
 * the screen. It finally writes the window to the path in -Dscreen. chat follows the same pattern
 * for the chat screen, the video call it starts and a group's details. screenshot idles the main
 * looper, then draws the decor view into a bitmap and saves it as a PNG.
 */
package com.dravono.apps

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.recyclerview.widget.RecyclerView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper
import stubs.server.TestBackend
import java.io.FileOutputStream
import com.dravono.apps.android.compose.components.MeScreenItem
import com.dravono.apps.android.ui.me.MeFragment

/**
 * README's start command: starts the event backend and the launcher as a user would, opens the screen that
 * `-Dopen` names (exhibitors, exhibitor, people, person, editBio, meetings, home, me, products, filters, session, floorPlan, map) from it and writes a PNG of the window.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Launch {
    @Test
    fun launch() {
        TestBackend.start()
        val launcher = Robolectric.buildActivity(LauncherActivity::class.java).setup().get()
        // Without the property, the exhibitors screen is opened.
        val open = System.getProperty("open", "exhibitors")
        val button = mapOf(
            "exhibitors" to R.id.exhibitorsButton, "exhibitor" to R.id.exhibitorsButton, "people" to R.id.peopleButton, "meetings" to R.id.hostedBuyerButton,
            "home" to R.id.homePageButton, "me" to R.id.meButton, "person" to R.id.personButton, "editBio" to R.id.editBioButton, "products" to R.id.productsButton, "filters" to R.id.filtersButton, "session" to R.id.sessionButton,
            "floorPlan" to R.id.floorPlanButton, "map" to R.id.mapButton,
        )
        // The map data set is prepared before the click, so it is already in place when the map
        // screen opens.
        if (open == "map") useMapDataSet()
        // getValue throws for a name that is not in the map.
        launcher.findViewById<android.view.View>(button.getValue(open))!!.performClick()
        var activity: Activity = launcher
        TestBackend.awaitUntil {
            // A screen that is an Activity of its own is started from the launcher's intent.
            shadowOf(launcher).nextStartedActivity?.let { activity = Robolectric.buildActivity(Class.forName(it.component!!.className) as Class<Activity>, it).setup().get() }
            // The wait ends when the check for the chosen screen holds; list screens not named
            // here need more than 7 adapter items.
            when (open) {
                "meetings" -> activity !== launcher
                "home" -> launcher.findViewById<android.view.ViewGroup>(R.id.screenContainer)!!.childCount > 0
                "me" -> (launcher.supportFragmentManager.findFragmentById(R.id.screenContainer) as? MeFragment)
                    ?.viewModel?.viewState?.value?.items?.any { it is MeScreenItem.ProfileItem } == true
                "filters" -> launcher.findViewById<RecyclerView>(R.id.recyclerView)?.getChildAt(0)?.findViewById<RecyclerView>(R.id.recyclerView)?.adapter?.let { it.itemCount > 0 } == true
                "session" -> launcher.findViewById<android.widget.ImageView>(R.id.image)?.drawable != null
                "person" -> activity.findViewById<android.widget.TextView>(R.id.meetingsText)?.text?.isNotEmpty() == true
                "floorPlan" -> floorPlanShowsABooth(launcher)
                "map" -> mapShowsABooth(launcher)
                "exhibitor" -> exhibitorShows(launcher, activity)
                "editBio" -> launcher.findViewById<RecyclerView>(R.id.customFieldsRecyclerView)?.adapter?.let { it.itemCount > 0 } == true
                else -> activity.findViewById<RecyclerView>(R.id.recyclerView)?.adapter?.let { it.itemCount > 7 } == true
            }
        }
        // Without the property, the file is target/screen.png.
        screenshot(activity, System.getProperty("screen", "target/screen.png"))
    }

    /** The map SDK's data server, and a data set cache for the app's key, as an earlier synchronisation leaves it. */
    private fun useMapDataSet() {
        stubs.quadarix.StandIns.server()
        com.quadarix.core.MPDataSetCacheManager.initialize(org.robolectric.RuntimeEnvironment.getApplication())
        val key = org.robolectric.RuntimeEnvironment.getApplication().getString(R.string.quadarix_api_key)
        // The data set is added only when the cache lacks one for this key, so any existing entry
        // is kept.
        if (com.quadarix.core.MPDataSetCacheManager.getInstance().getDataSetByID(key) == null) {
            com.quadarix.core.MPDataSetCacheManager.getInstance().addDataSetWithCachingScope(key, com.quadarix.core.MPDataSetCacheScope.BASIC)
        }
    }

    /** Once the exhibitors show, a tap on Aerolith Systems; true once the exhibitor screen it opens shows its details. */
    private fun exhibitorShows(launcher: LauncherActivity, activity: Activity): Boolean {
        // While still on the launcher, each poll clicks the named row once it is laid out and
        // returns false, until a new activity has been built.
        if (activity === launcher) {
            val list = launcher.findViewById<RecyclerView>(R.id.recyclerView) ?: return false
            (0 until list.childCount).map(list::getChildAt)
                .firstOrNull { it.findViewById<android.widget.TextView>(R.id.nameText)?.text?.toString() == "Aerolith Systems" }?.performClick()
            return false
        }
        // The nullable cast turns a missing first child into false.
        val screen = activity.findViewById<android.view.ViewGroup>(R.id.screenContainer)!!.getChildAt(0) as androidx.compose.ui.platform.ComposeView? ?: return false
        return screen.childCount > 0 && "Description" in ComposeSemantics.texts(ComposeSemantics.root(screen))
    }

    /** Once the venue shows, a tap on the booth loc-21 (EX-1); true once its exhibitor's card shows. */
    private fun mapShowsABooth(launcher: LauncherActivity): Boolean {
        val map = launcher.supportFragmentManager.findFragmentById(R.id.screenContainer) as com.dravono.apps.maps.MapFragment
        // The check waits until the map control exists and the view state holds content.
        if (map.mapControl == null || map.viewModel.viewState.value !is com.dravono.apps.maps.MapViewState.Content) return false
        val card = launcher.findViewById<androidx.compose.ui.platform.ComposeView>(R.id.exhibitorCard)!!
        // The card is done once it shows Directions.
        if ("Directions" in ComposeSemantics.texts(ComposeSemantics.root(card))) return true
        // A place is clicked only while none is selected, so later polls do not click it again.
        if ((map.viewModel.viewState.value as com.dravono.apps.maps.MapViewState.Content).selectedPlaceCardState == null) map.viewModel.onPlaceClicked("loc-21")
        return false
    }

    /** Once the floor plan has loaded, a tap on the booth of the map data's external id EX-1; true once its sheet shows. */
    private fun floorPlanShowsABooth(launcher: LauncherActivity): Boolean {
        // The web view is the first child of the first child of the screen's first child; any
        // missing level makes the check false.
        val web = (launcher.findViewById<android.view.ViewGroup>(R.id.screenContainer)!!.getChildAt(0) as android.view.ViewGroup?)
            ?.getChildAt(0)?.let { (it as android.view.ViewGroup).getChildAt(0) as android.webkit.WebView? } ?: return false
        val sheet = launcher.findViewById<androidx.compose.ui.platform.ComposeView>(R.id.exhibitorDetailsSheet)!!
        // The sheet counts as showing once it has any text.
        if (ComposeSemantics.texts(ComposeSemantics.root(sheet)).isNotEmpty()) return true
        // The booth click is simulated only after a page has loaded and before any script has been
        // evaluated in it.
        if (shadowOf(web).lastLoadedUrl != null && shadowOf(web).lastEvaluatedJavascript == null) {
            (shadowOf(web).getJavascriptInterface("fplanView") as com.lannelio.fplan.views.FplanJavascriptInterface)
                .callOnBoothClick("""{"id":"b1","name":"A12","externalId":"EX-1"}""")
        }
        return false
    }

    /** The chat: the stored conversation (target/chat.png), a group's details (group.png) and a call in it (call.png). */
    @Test
    fun chat() {
        TestBackend.start()
        val activity = Robolectric.buildActivity(LauncherActivity::class.java).setup().get()
        activity.findViewById<android.view.View>(R.id.chatButton)!!.performClick()
        // More than 7 items in the list is taken as the stored conversation having loaded.
        TestBackend.awaitUntil {
            activity.findViewById<RecyclerView>(R.id.recyclerView)?.adapter?.let { it.itemCount > 7 } == true
        }
        screenshot(activity, "target/chat.png")
        org.robolectric.Shadows.shadowOf(activity).clickMenuItem(R.id.video_call)
        // peekNextStartedActivity leaves the intent in place, so it can be taken just below.
        TestBackend.awaitUntil { org.robolectric.Shadows.shadowOf(activity).peekNextStartedActivity() != null }
        val call = Robolectric.buildActivity(
            com.dravono.apps.feature.chat.video.VonageVideoActivity::class.java,
            org.robolectric.Shadows.shadowOf(activity).nextStartedActivity,
        ).setup().get()
        // The screenshot waits until the call has at least one participant.
        TestBackend.awaitUntil { call.state.participants().isNotEmpty() }
        screenshot(call, "target/call.png")
        activity.findViewById<android.view.View>(R.id.groupButton)!!.performClick()
        TestBackend.awaitUntil { activity.findViewById<RecyclerView>(R.id.participantsRecyclerView)?.adapter?.let { it.itemCount > 1 } == true }
        screenshot(activity, "target/group.png")
    }

    private fun screenshot(activity: android.app.Activity, file: String) {
        // Runs the main looper's pending work first, so layout and drawing are up to date.
        ShadowLooper.idleMainLooper()
        val root = activity.window.decorView
        // The bitmap matches the decor view's current width and height.
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        // PNG is lossless, so the quality value of 100 has no effect.
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("SCREEN ${root.width}x${root.height} -> $file")
    }
}
