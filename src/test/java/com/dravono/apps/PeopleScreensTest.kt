/*
 * Walks through the people list and person pages as they are reached from the launcher. Each test
 * goes through `openPeople`, which starts the stub backend, clicks a launcher button and replays
 * the intent the launcher started into a `PeopleListActivity`. Data-dependent checks poll
 * `TestBackend.awaitUntil`. `names` lays the RecyclerView out tall and collects every `nameText`,
 * including nested ones, in row order. The person page's field rows are Compose content, read
 * through `ComposeSemantics`.
 */
package com.dravono.apps

import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.recyclerview.widget.RecyclerView
import com.dravono.apps.feature.people.list.PeopleListActivity
import com.dravono.apps.feature.people.person.PersonFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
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
        // The list is checked only after a row that loads in the main list appears.
        TestBackend.awaitUntil { names(list).contains("Priya Nair") }
        // The first three names belong to the recommended row. The same people can therefore show
        // again in the full list that follows.
        assertEquals(
            listOf("Mara Lindqvist", "Akira Beck", "Priya Nair", "Akira Beck", "Lena Fischer", "Omar Haddad", "Mara Lindqvist", "Priya Nair"),
            names(list).take(8),
        )
        // Waiting for the last three names shows that the list has loaded to its end, not just its
        // first page.
        TestBackend.awaitUntil { names(list).takeLast(3) == listOf("Tomas Okafor", "Sam Reyes", "Ines Varga") }

        activity.findViewById<EditText>(R.id.searchInput)!!.setText("cortexa")
        // Advances the main looper by one second so any delayed search on the typed text runs.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        // The query is not part of any shown name, yet one person matches, so search looks beyond
        // the name.
        TestBackend.awaitUntil { names(list) == listOf("Akira Beck") }

        // Toggling the visibility checkbox answers with a message line confirming that the user is
        // now hidden.
        activity.findViewById<CheckBox>(R.id.visibilityCheck)!!.performClick()
        TestBackend.awaitUntil { activity.findViewById<TextView>(R.id.messageText)!!.text.toString() == "You are now hidden from others" }

        list.getChildAt(0).findViewById<View>(R.id.connectionIcon)!!.performClick()
        // `nextStartedActivity` pops the intent the connection icon started; the launcher receives
        // it with the chat screen and the row's user id.
        val chat = shadowOf(activity).nextStartedActivity
        assertEquals(LauncherActivity.SCREEN_CHAT, chat.getStringExtra(LauncherActivity.EXTRA_SCREEN))
        assertEquals("user-5", chat.getStringExtra(LauncherActivity.EXTRA_USER))
    }

    @Test
    fun viewAPersonOpenedFromTheList() {
        val activity = openPeople()
        val list = activity.findViewById<RecyclerView>(R.id.recyclerView)!!
        TestBackend.awaitUntil { names(list).contains("Omar Haddad") }
        list.getChildAt(1).performClick() // the first row after the recommended one: Akira Beck
        // Commits the pending fragment change at once, so the person page's views exist before
        // they are read.
        activity.supportFragmentManager.executePendingTransactions()
        fun text(id: Int) = activity.findViewById<TextView>(id)!!.text.toString()
        // An empty status line means the person is not loaded yet, so it serves as the readiness
        // signal.
        TestBackend.awaitUntil { text(R.id.statusText).isNotEmpty() }
        assertEquals("Akira Beck", text(R.id.nameText))
        // The status line joins the role with the company, the connection state and the presence,
        // separated by " · ".
        assertEquals("Researcher, Cortexa Labs · Received · online", text(R.id.statusText))
        assertEquals("No meetings yet", text(R.id.meetingsText))
        assertEquals(0, activity.findViewById<ViewGroup>(R.id.fieldsContainer)!!.childCount) // no fields stored, no rating given
        assertTrue(activity.supportFragmentManager.findFragmentById(R.id.screenContainer) is PersonFragment)
    }

    @Test
    fun thePersonButtonOpensAPageWithFieldsAndMeetings() {
        // `personButton` opens the user's own person page instead of the list.
        val activity = openPeople(R.id.personButton)
        fun text(id: Int) = activity.findViewById<TextView>(id)!!.text.toString()
        TestBackend.awaitUntil { text(R.id.statusText).isNotEmpty() }
        assertEquals("Mara Lindqvist", text(R.id.nameText))
        val fields = activity.findViewById<ViewGroup>(R.id.fieldsContainer)!!
        // Each field row is a ViewGroup hosting Compose content, whose semantics root is read for
        // texts and actions.
        fun field(index: Int) = ComposeSemantics.root(fields.getChildAt(index) as ViewGroup)
        // Waits until every field container has a child, meaning its Compose content has been
        // composed.
        TestBackend.awaitUntil { (0 until fields.childCount).all { (fields.getChildAt(it) as ViewGroup).childCount > 0 } }
        // Each field reads label first, then its values. A multi-value field lists each value, and
        // the rating field shows five star texts.
        assertEquals(
            listOf(listOf("Role in purchasing", "Decision maker"), listOf("Team size", "40"), listOf("Topics", "AI", "Robotics"),
                listOf("Website", "https://brightloom.example.org"), listOf("CV", "mara-cv.pdf"), listOf("Rating of the event") + List(5) { "★" }),
            (0 until fields.childCount).map { ComposeSemantics.texts(field(it)) },
        )
        // Collects clickable semantics nodes depth first, children before the node itself.
        fun buttons(node: SemanticsNode): List<SemanticsNode> =
            node.children.flatMap(::buttons) + listOfNotNull(node.takeIf { SemanticsActions.OnClick in it.config })
        buttons(field(4)).single().config[SemanticsActions.OnClick].action!!.invoke() // the file's download button
        // The started intent carries the file's full web address as its data, not the bare file
        // name shown in the row.
        assertEquals("https://files.example.org/mara-cv.pdf", shadowOf(activity).nextStartedActivity.dataString)
        // Meetings are joined by newlines, each line being time, title and place joined by " · ".
        // The second has no place and ends after its title.
        assertEquals("2026-12-17 10:30 · Edge inference demo · Booth B07\n2026-12-17 15:00 · Follow-up", text(R.id.meetingsText))
    }

    /**
     * Defaults to the people button; passing another launcher button id opens a different entry of
     * the same activity.
     */
    private fun openPeople(button: Int = R.id.peopleButton): PeopleListActivity {
        TestBackend.start()
        val launcher = Robolectric.buildActivity(LauncherActivity::class.java).setup().get()
        launcher.findViewById<View>(button)!!.performClick()
        // The launcher only starts an intent, so the test builds `PeopleListActivity` from that
        // intent itself.
        val intent = shadowOf(launcher).nextStartedActivity
        return Robolectric.buildActivity(PeopleListActivity::class.java, intent).setup().get()
    }

    /** The names on the list's rows (the recommended row's first), top to bottom (all rows are laid out). */
    private fun names(list: RecyclerView): List<String> {
        // An exact 480 by 10000 size lays out all rows at once.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(10000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 480, 10000)
        val names = mutableListOf<String>()
        // Recurses through whole rows, because the recommended row nests several `nameText` views
        // inside one child.
        fun collect(view: View) {
            if (view.id == R.id.nameText) names += (view as TextView).text.toString()
            if (view is android.view.ViewGroup) (0 until view.childCount).forEach { collect(view.getChildAt(it)) }
        }
        (0 until list.childCount).forEach { collect(list.getChildAt(it)) }
        return names
    }
}
