/*
 * Opens the filter screen from the launcher and reads the tree inside the first section as strings
 * of title, check state and, when visible, description. The test walks through several steps. It
 * opens the AI branch and checks the whole branch with its checkbox. It then unchecks one leaf by
 * tapping its title and closes the branch. Finally it reopens AI and opens Cloud, which closes AI.
 */
package app.tree.filter

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dravono.apps.LauncherActivity
import com.dravono.apps.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import stubs.server.TestBackend

@RunWith(RobolectricTestRunner::class)
class FilterTreeTest {

    @Test
    fun checksFlowDownAndUpTheTreeAndBranchesOpenAndClose() {
        TestBackend.start()
        val intent = Intent(Intent.ACTION_MAIN).putExtra(LauncherActivity.EXTRA_SCREEN, LauncherActivity.SCREEN_FILTERS)
        val activity = Robolectric.buildActivity(LauncherActivity::class.java, intent).setup().get()
        val sections = activity.findViewById<RecyclerView>(R.id.recyclerView)!!
        TestBackend.awaitUntil { rows(sections).isNotEmpty() }
        // Closed branches show a description of their checked leaves, and Cloud has none, so its
        // row has no description.
        assertEquals(listOf("AI: INDETERMINATE Machine vision", "Cloud: UNCHECKED"), rows(sections))

        row(sections, "AI").findViewById<View>(R.id.titleText)!!.performClick()
        // Opening AI grows the tree from 2 rows to 5: AI, its three leaves and Cloud.
        TestBackend.awaitUntil { rows(sections).size == 5 }
        assertEquals(listOf("AI: INDETERMINATE", "Machine vision: CHECKED", "Language models: UNCHECKED", "Agents: UNCHECKED", "Cloud: UNCHECKED"), rows(sections))

        row(sections, "AI").findViewById<View>(R.id.checkbox)!!.performClick()
        // The branch's checkbox checks AI and all three of its leaves, the first four rows.
        TestBackend.awaitUntil { rows(sections).take(4).all { it.endsWith(": CHECKED") } }

        row(sections, "Agents").findViewById<View>(R.id.titleText)!!.performClick()
        // Tapping the title of the Agents leaf toggles its check, which puts AI back to
        // indeterminate.
        TestBackend.awaitUntil { rows(sections).take(4) == listOf("AI: INDETERMINATE", "Machine vision: CHECKED", "Language models: CHECKED", "Agents: UNCHECKED") }

        row(sections, "AI").findViewById<View>(R.id.collapseButton)!!.performClick()
        // The closed description now joins the two checked leaves with a comma.
        TestBackend.awaitUntil { rows(sections) == listOf("AI: INDETERMINATE Machine vision, Language models", "Cloud: UNCHECKED") }

        // Opening a branch closes its open sibling.
        row(sections, "AI").findViewById<View>(R.id.collapseButton)!!.performClick()
        TestBackend.awaitUntil { rows(sections).size == 5 }
        row(sections, "Cloud").findViewById<View>(R.id.collapseButton)!!.performClick()
        // AI is closed again, and Cloud's two leaves follow its row.
        TestBackend.awaitUntil { rows(sections) == listOf("AI: INDETERMINATE Machine vision, Language models", "Cloud: UNCHECKED", "Edge computing: UNCHECKED", "Storage: UNCHECKED") }
    }

    /**
     * first throws if no laid-out row has this title.
     */
    private fun row(sections: RecyclerView, title: String) = treeRows(sections).first { it.findViewById<TextView>(R.id.titleText)!!.text == title }

    /** The first section's rows as "title: check description". */
    private fun rows(sections: RecyclerView) = treeRows(sections).map { row ->
        val check = row.findViewById<TriStateCheckBox>(R.id.checkbox)!!.checkState
        // A hidden description becomes null, and listOfNotNull then leaves it out of the string.
        val description = row.findViewById<TextView>(R.id.descriptionText)!!.takeIf { it.visibility == View.VISIBLE }?.text
        // The check state is written by its enum name, such as CHECKED.
        listOfNotNull("${row.findViewById<TextView>(R.id.titleText)!!.text}: $check", description).joinToString(" ")
    }

    private fun treeRows(sections: RecyclerView): List<View> {
        sections.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(10000, View.MeasureSpec.EXACTLY))
        sections.layout(0, 0, 480, 10000)
        // Until the first section row exists, an empty list is returned, so the waits keep
        // polling.
        val tree = sections.getChildAt(0)?.findViewById<RecyclerView>(R.id.recyclerView) ?: return emptyList()
        return (0 until tree.childCount).map { tree.getChildAt(it) }
    }
}
