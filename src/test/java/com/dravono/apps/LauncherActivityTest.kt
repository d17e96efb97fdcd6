/*
 * Drives the launcher under Robolectric against the stub event backend. It checks that opening the
 * exhibitors screen shows its title, the event's subtitle and a list grouped under letter headers,
 * and that search and bookmarking behave as a user sees them, including refused bookmarks. Each
 * test starts the backend before building the activity. Assertions that depend on loaded data poll
 * `TestBackend.awaitUntil` instead of asserting right after an action. The private `texts` helper
 * forces a tall layout so that every row exists as a child before its text is read.
 */
package com.dravono.apps

import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.dravono.apps.feature.exhibitors.list.ExhibitorContent
import com.dravono.apps.feature.exhibitors.list.ExhibitorsFragment
import com.dravono.apps.feature.exhibitors.list.ExhibitorsListFragment
import com.dravono.apps.feature.exhibitors.list.ExhibitorsListViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import stubs.server.TestBackend
import java.util.concurrent.TimeUnit

/**
 * Robolectric runs the activity on the JVM, so `findViewById`, `performClick` and layout work
 * without a device.
 */
@RunWith(RobolectricTestRunner::class)
class LauncherActivityTest {
    @Test
    fun launcherOpensTheExhibitorsScreenWithTheStoredExhibitors() {
        // Started before the activity is built, so the requests made during `setup()` have a
        // server to reach.
        TestBackend.start()
        // `setup()` takes the activity through create, start, resume and its first layout, so its
        // views can be looked up at once.
        val activity = Robolectric.buildActivity(LauncherActivity::class.java).setup().get()
        assertTrue(activity.application is EventApplication)

        // Clicking the launcher's exhibitors button swaps the exhibitors fragment into
        // `screenContainer`, which the next line checks.
        activity.findViewById<View>(R.id.exhibitorsButton)!!.performClick()

        assertTrue(activity.supportFragmentManager.findFragmentById(R.id.screenContainer) is ExhibitorsFragment)
        // the title and the event are the action bar's
        assertEquals("Exhibitors", activity.supportActionBar!!.title)
        // The subtitle comes from loaded event data, so it is polled, while the fixed title above
        // is asserted at once.
        TestBackend.awaitUntil { activity.supportActionBar!!.subtitle == "Harbour Tech Expo 2026" }
        val list = activity.findViewById<RecyclerView>(R.id.recyclerView)!!
        // Waiting for a row from late in the alphabet ensures the list is filled beyond its first
        // rows before the order is checked.
        TestBackend.awaitUntil { texts(list).contains("Halcyon Chips") }
        val texts = texts(list)
        // Single-letter rows are section headers: header A, its two exhibitors, then header B.
        // This shows the rows are sorted and grouped by first letter.
        assertEquals(listOf("A", "Aerolith Systems", "Ambient Cloud", "B"), texts.take(4))
    }

    @Test
    fun searchAndBookmarkFromTheExhibitorsScreen() {
        TestBackend.start()
        // `EXTRA_SCREEN` opens the exhibitors screen directly, without clicking through the
        // launcher.
        val intent = Intent(Intent.ACTION_MAIN).putExtra(LauncherActivity.EXTRA_SCREEN, LauncherActivity.SCREEN_EXHIBITORS)
        val activity = Robolectric.buildActivity(LauncherActivity::class.java, intent).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.recyclerView)!!
        TestBackend.awaitUntil { texts(list).contains("Halcyon Chips") }

        activity.findViewById<EditText>(R.id.searchInput)!!.setText("cort")
        // Advances the main looper's clock by one second, so any delayed work queued by the typed
        // text runs before polling.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        // The lower-case query matches one exhibitor whose name starts with a capital, so matching
        // ignores case.
        TestBackend.awaitUntil { texts(list) == listOf("Cortexa Labs") }

        // A refused bookmark is told once, and leaves no line under the successful ones after it.
        val viewModel = ViewModelProvider(FragmentManager.findFragment<ExhibitorsListFragment>(list))[ExhibitorsListViewModel::class.java]
        val cortexa = viewModel.currentState.items.filterIsInstance<ExhibitorContent>().first()
        // A copy with an id the backend does not know makes the toggle fail, which surfaces as a
        // toast.
        viewModel.toggleBookmarkState(cortexa.copy(exhibitor = cortexa.exhibitor.copy(id = "ex-unknown")))
        TestBackend.awaitUntil { ShadowToast.getTextOfLatestToast() != null }
        // The button is looked up again on each call, because rows can be rebound after every
        // state change.
        fun bookmark() = list.getChildAt(0).findViewById<View>(R.id.bookmarkButton)!!
        assertFalse(bookmark().isSelected)
        bookmark().performClick()
        TestBackend.awaitUntil { texts(list) == listOf("Cortexa Labs") && bookmark().isSelected }
        bookmark().performClick()
        TestBackend.awaitUntil { texts(list) == listOf("Cortexa Labs") && !bookmark().isSelected }
        // After a refusal followed by two successful toggles, no message line is left visible.
        assertEquals(View.GONE, activity.findViewById<View>(R.id.messageText)!!.visibility)
        // Each later refusal is told again, after a success as after another refusal.
        viewModel.toggleBookmarkState(cortexa.copy(exhibitor = cortexa.exhibitor.copy(id = "ex-unknown-2")))
        // The toast count goes from one to two and then to three, so a refusal is shown whatever
        // the previous outcome was.
        TestBackend.awaitUntil { ShadowToast.shownToastCount() == 2 }
        viewModel.toggleBookmarkState(cortexa.copy(exhibitor = cortexa.exhibitor.copy(id = "ex-unknown-3")))
        TestBackend.awaitUntil { ShadowToast.shownToastCount() == 3 }
    }

    /** The texts of the list's header and exhibitor rows, top to bottom (all rows are laid out). */
    private fun texts(list: RecyclerView): List<String> {
        // A 480 by 10000 pixel exact size makes the RecyclerView lay out every row instead of only
        // a screenful.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(10000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 480, 10000)
        // Header rows are bare TextViews and exhibitor rows carry `nameText`; any row with neither
        // is dropped by `mapNotNull`.
        return (0 until list.childCount).map { list.getChildAt(it) }.mapNotNull { row ->
            (row as? TextView)?.text?.toString() ?: row.findViewById<TextView>(R.id.nameText)?.text?.toString()
        }
    }
}
