package com.dravono.apps

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.compose.ui.platform.ComposeView
import androidx.recyclerview.widget.RecyclerView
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
        val screen = activity.findViewById<ViewGroup>(R.id.screenContainer)!!.getChildAt(0) as ComposeView
        TestBackend.awaitUntil { listOf("Bitfjord", "B03") == ComposeSemantics.texts(ComposeSemantics.root(screen)).take(2) }
    }
}
