package com.dravono.apps

import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import androidx.compose.ui.platform.ComposeView
import androidx.recyclerview.widget.RecyclerView
import com.dravono.apps.maps.lannelio.FloorPlanFragment
import com.lannelio.fplan.views.FplanJavascriptInterface
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.server.TestBackend

/**
 * The launcher's exhibitor screen, in a test JVM of its own: under Robolectric a Compose screen opened after other tests
 * of the same JVM showed theirs is never composed again once its data arrives.
 */
@RunWith(RobolectricTestRunner::class)
class ExhibitorScreenTest {
    @Test
    fun anExhibitorTappedInTheListOpensItsDetails() {
        TestBackend.start()
        val launcher = Robolectric.buildActivity(LauncherActivity::class.java).setup().get()
        launcher.findViewById<View>(R.id.exhibitorsButton)!!.performClick()
        val list = launcher.findViewById<RecyclerView>(R.id.recyclerView)!!
        var row: View? = null
        TestBackend.awaitUntil {
            list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(10000, View.MeasureSpec.EXACTLY))
            list.layout(0, 0, 480, 10000)
            row = (0 until list.childCount).map(list::getChildAt).firstOrNull { it.findViewById<TextView>(R.id.nameText)?.text?.toString() == "Bitfjord" }
            row != null
        }
        row!!.performClick()

        val activity = Robolectric.buildActivity(LauncherActivity::class.java, shadowOf(launcher).nextStartedActivity).setup().get()
        fun screen() = activity.findViewById<ViewGroup>(R.id.screenContainer)!!.getChildAt(0) as ComposeView
        TestBackend.awaitUntil { listOf("Bitfjord", "B03") == ComposeSemantics.texts(ComposeSemantics.root(screen())).take(2) }

        // A booth row opens the floor plan, which selects the booth once the plan is ready; Directions route to the first.
        ComposeSemantics.click(ComposeSemantics.root(screen()), "B05")
        planCalls(activity, "window.___fp && window.___fp.selectBooth(\"B05\");")
        activity.openExhibitor("ex-3")
        TestBackend.awaitUntil { "Directions" in ComposeSemantics.texts(ComposeSemantics.root(screen())) }
        ComposeSemantics.click(ComposeSemantics.root(screen()), "Directions")
        planCalls(activity, "window.___fp && window.___fp.selectRoute(\"\", \"B03\", false);")
    }

    /** The floor plan shown, whose page reports it is configured, then makes [call]. */
    private fun planCalls(activity: LauncherActivity, call: String) {
        val plan = (activity.supportFragmentManager.findFragmentById(R.id.screenContainer) as FloorPlanFragment).fplanView
        TestBackend.awaitUntil { plan.childCount > 0 && shadowOf(plan.getChildAt(0) as WebView).lastLoadedUrl != null }
        val web = shadowOf(plan.getChildAt(0) as WebView)
        (web.getJavascriptInterface("fplanView") as FplanJavascriptInterface).callOnFpConfigured("0")
        TestBackend.awaitUntil { web.lastEvaluatedJavascript == call }
    }
}
