package com.dravono.apps

import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dravono.apps.feature.people.list.PeopleListActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import stubs.server.TestBackend
import java.util.concurrent.TimeUnit

/** The people screens as a user opens them from the launcher, on the event backend's stored people. */
@RunWith(RobolectricTestRunner::class)
class PeopleScreensTest {

    @Test
    fun browsePeopleFromTheLauncher() {
        val activity = openPeople()
        val list = activity.findViewById<RecyclerView>(R.id.recyclerView)!!
        TestBackend.awaitUntil { names(list).contains("Priya Nair") }
        assertEquals(
            listOf("Mara Lindqvist", "Akira Beck", "Priya Nair", "Akira Beck", "Lena Fischer", "Omar Haddad", "Mara Lindqvist", "Priya Nair"),
            names(list).take(8),
        )
        TestBackend.awaitUntil { names(list).takeLast(3) == listOf("Tomas Okafor", "Sam Reyes", "Ines Varga") }

        activity.findViewById<EditText>(R.id.searchInput)!!.setText("cortexa")
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        TestBackend.awaitUntil { names(list) == listOf("Akira Beck") }

        activity.findViewById<CheckBox>(R.id.visibilityCheck)!!.performClick()
        TestBackend.awaitUntil { activity.findViewById<TextView>(R.id.messageText)!!.text.toString() == "You are now hidden from others" }

        list.getChildAt(0).findViewById<View>(R.id.connectionIcon)!!.performClick()
        val chat = shadowOf(activity).nextStartedActivity
        assertEquals(LauncherActivity.SCREEN_CHAT, chat.getStringExtra(LauncherActivity.EXTRA_SCREEN))
        assertEquals("user-5", chat.getStringExtra(LauncherActivity.EXTRA_USER))
    }

    private fun openPeople(): PeopleListActivity {
        TestBackend.start()
        val launcher = Robolectric.buildActivity(LauncherActivity::class.java).setup().get()
        launcher.findViewById<View>(R.id.peopleButton)!!.performClick()
        val intent = shadowOf(launcher).nextStartedActivity
        return Robolectric.buildActivity(PeopleListActivity::class.java, intent).setup().get()
    }

    /** The names on the list's rows (the recommended row's first), top to bottom (all rows are laid out). */
    private fun names(list: RecyclerView): List<String> {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(10000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 480, 10000)
        val names = mutableListOf<String>()
        fun collect(view: View) {
            if (view.id == R.id.nameText) names += (view as TextView).text.toString()
            if (view is android.view.ViewGroup) (0 until view.childCount).forEach { collect(view.getChildAt(it)) }
        }
        (0 until list.childCount).forEach { collect(list.getChildAt(it)) }
        return names
    }
}
