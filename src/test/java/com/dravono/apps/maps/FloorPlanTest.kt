/*
 * Opens the floor plan from the launcher and plays booth taps into the plan's web view through its
 * JavaScript bridge, then checks the exhibitor sheet and the commands sent back to the page. Only
 * the most recent evaluated script can be observed, so each step waits for the exact command it
 * expects before going on. The sheet's texts are read from its Compose semantics tree. One booth's
 * tap, and the back press that closes its sheet, come before the next tap, so the state carries
 * over from step to step.
 */
package com.dravono.apps.maps

import android.webkit.WebView
import androidx.compose.ui.platform.ComposeView
import com.dravono.apps.ComposeSemantics
import com.dravono.apps.LauncherActivity
import com.dravono.apps.R
import com.dravono.apps.maps.lannelio.FloorPlanFragment
import com.lannelio.fplan.views.FplanJavascriptInterface
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import stubs.server.TestBackend

/** The floor plan from the launcher; its sheet lays out its list with real text sizes (native graphics). */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class FloorPlanTest {

    @Test
    fun aBoothTappedOnThePlanOpensItsExhibitorWhoseSheetDrivesThePlan() {
        TestBackend.start()
        val activity = Robolectric.buildActivity(LauncherActivity::class.java).setup().get()
        // The fragment is looked up in screenContainer right after the click, so the launcher has
        // to place it synchronously.
        activity.findViewById<android.view.View>(R.id.floorPlanButton)!!.performClick()
        val plan = (activity.supportFragmentManager.findFragmentById(R.id.screenContainer) as FloorPlanFragment).fplanView
        // The web view is added and its page requested asynchronously, so both the child and its
        // loaded URL are awaited.
        TestBackend.awaitUntil { plan.childCount > 0 && shadowOf(plan.getChildAt(0) as WebView).lastLoadedUrl != null }
        val web = shadowOf(plan.getChildAt(0) as WebView)
        assertEquals("https://127.0.0.1/event/harbour-tech-expo-2026/floor-plan", web.lastLoadedUrl)
        // The bridge is registered under this name; calling it stands for the page reporting a
        // tap.
        val bridge = web.getJavascriptInterface("fplanView") as FplanJavascriptInterface
        val sheet = activity.findViewById<ComposeView>(R.id.exhibitorDetailsSheet)!!

        // A booth that no exhibitor holds opens nothing.
        bridge.callOnBoothClick("""{"id":"b9","name":"Z99","externalId":"EX-99"}""")
        // An unmatched booth leaves no sheet, and its only trace is the plan being set visible.
        TestBackend.awaitUntil { web.lastEvaluatedJavascript == "window.___fp && window.___fp.setVisibility(\"Visible\");" }
        bridge.callOnBoothClick("""{"id":"b1","name":"A12","externalId":"EX-1","layer":{"name":"Hall A"}}""")
        // The description is the last text to appear, so waiting on it means the sheet is fully
        // filled before the exact list is compared.
        TestBackend.awaitUntil { "Flight control systems for drones." in ComposeSemantics.texts(ComposeSemantics.root(sheet)) }
        // The sheet lists the exhibitor name, the booth tapped, a heading, the description and the
        // Directions action, in that order.
        assertEquals(
            listOf("Aerolith Systems", "A12", "Description", "Flight control systems for drones.", "Directions"),
            ComposeSemantics.texts(ComposeSemantics.root(sheet)),
        )
        // While the sheet is open the plan is hidden.
        assertEquals("window.___fp && window.___fp.setVisibility(\"Hidden\");", web.lastEvaluatedJavascript)
        ComposeSemantics.click(ComposeSemantics.root(sheet), "Aerolith Systems")
        val exhibitor = shadowOf(activity).nextStartedActivity
        // The exhibitor screen gets the booth's external id in lower case: EX-1 arrives as ex-1.
        assertEquals(listOf(LauncherActivity.SCREEN_EXHIBITOR, "ex-1"), listOf(LauncherActivity.EXTRA_SCREEN, LauncherActivity.EXTRA_ID).map(exhibitor::getStringExtra))
        ComposeSemantics.click(ComposeSemantics.root(sheet), "A12")
        // Tapping the booth label in the sheet selects that booth on the plan.
        TestBackend.awaitUntil { web.lastEvaluatedJavascript == "window.___fp && window.___fp.selectBooth(\"A12\");" }
        ComposeSemantics.click(ComposeSemantics.root(sheet), "Directions")
        // The route goes to the booth's name, with an empty start and false as the last argument.
        TestBackend.awaitUntil { web.lastEvaluatedJavascript == "window.___fp && window.___fp.selectRoute(\"\", \"A12\", false);" }

        activity.onBackPressedDispatcher.onBackPressed()
        // Back closes the sheet, which shows the plan again and leaves the sheet with no texts.
        TestBackend.awaitUntil { web.lastEvaluatedJavascript == "window.___fp && window.___fp.setVisibility(\"Visible\");" }
        assertEquals(emptyList<String>(), ComposeSemantics.texts(ComposeSemantics.root(sheet)))

        // Directions lead to the booth tapped, on the plan or in the sheet, not to the exhibitor's first.
        bridge.callOnBoothClick("""{"id":"b5","name":"B05","externalId":"EX-3B"}""")
        TestBackend.awaitUntil { "B05" in ComposeSemantics.texts(ComposeSemantics.root(sheet)) }
        ComposeSemantics.click(ComposeSemantics.root(sheet), "Directions")
        // B05 was tapped on the plan, so the route goes to B05 rather than to another of the
        // exhibitor's booths.
        TestBackend.awaitUntil { web.lastEvaluatedJavascript == "window.___fp && window.___fp.selectRoute(\"\", \"B05\", false);" }
        ComposeSemantics.click(ComposeSemantics.root(sheet), "B03")
        // After B03 is picked in the sheet, Directions follows that choice instead of the booth
        // first tapped.
        ComposeSemantics.click(ComposeSemantics.root(sheet), "Directions")
        TestBackend.awaitUntil { web.lastEvaluatedJavascript == "window.___fp && window.___fp.selectRoute(\"\", \"B03\", false);" }
    }
}
