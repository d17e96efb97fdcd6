/*
 * Drives the launcher activity through a group's details screen against the stub backend, under
 * Robolectric. The first test opens the details from a launcher button, reads the participants
 * list and title, taps a participant to start a person screen, reopens the details for another
 * channel, and leaves that group through its confirmation dialog. The second test reaches the same
 * details from the overflow menu of a group chat. The `names` helper lays out the list so its rows
 * exist, and `title` reads the heading next to the list.
 */
package com.dravono.apps.feature.chat

import android.content.DialogInterface
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import com.dravono.apps.LauncherActivity
import com.dravono.apps.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubs.server.TestBackend

@RunWith(RobolectricTestRunner::class)
class GroupChatDetailsTest {

    @Test
    fun launcherOpensAGroupsParticipantsAProfileAndLeavesAGroup() {
        // The stub backend is started first in each test, before the activity is built and any
        // screen loads data.
        TestBackend.start()
        val activity = Robolectric.buildActivity(LauncherActivity::class.java).setup().get()
        activity.findViewById<View>(R.id.groupButton)!!.performClick()
        // The list view exists only once the details screen is in the hierarchy, so the test waits
        // for it before the non-null lookup.
        TestBackend.awaitUntil { activity.findViewById<RecyclerView>(R.id.participantsRecyclerView) != null }
        val list = activity.findViewById<RecyclerView>(R.id.participantsRecyclerView)!!
        // Each poll calls `names`, which lays the list out again, so rows bound after the data
        // arrives are counted.
        TestBackend.awaitUntil { names(list).size == 5 }
        assertEquals(listOf("Sam Reyes", "Mara Lindqvist", "Tomas Okafor", "Ines Varga", "Cortexa Labs"), names(list))
        assertEquals("Cloud meetup", title(list))

        (0 until list.childCount).map(list::getChildAt).first { it.findViewById<TextView>(R.id.name)!!.text == "Mara Lindqvist" }.performClick()
        // `nextStartedActivity` consumes the intent Robolectric recorded, so the tap must start a
        // new launcher intent that carries the screen and id extras.
        val profile = shadowOf(activity).nextStartedActivity
        assertEquals(LauncherActivity.SCREEN_PERSON, profile.getStringExtra(LauncherActivity.EXTRA_SCREEN))
        assertEquals("user-2", profile.getStringExtra(LauncherActivity.EXTRA_ID))

        // The wait compares the title rather than waiting for the list, because the first details'
        // list is already on screen.
        activity.openGroupDetails("channel-3")
        TestBackend.awaitUntil {
            activity.findViewById<RecyclerView>(R.id.participantsRecyclerView)?.let(::title) == "Speakers' corner"
        }
        // Leaving opens an AlertDialog, and only its positive button confirms the leave.
        activity.findViewById<View>(R.id.leaveButton)!!.performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // The leave shows up on the backend as a text message in that channel.
        TestBackend.awaitUntil { TestBackend.chat().channelMessages("channel-3").any { it["text"] == "Sam Reyes left the conversation" } }
        // the details close: their navigation host has nothing left to show
        val host = activity.supportFragmentManager.findFragmentById(R.id.screenContainer) as NavHostFragment
        // A null current entry means every destination of the host's graph was popped, not just
        // the top one.
        TestBackend.awaitUntil { host.navController.currentBackStackEntry == null }
    }

    @Test
    fun aGroupChannelsDetailsEntryOpensItsDetails() {
        TestBackend.start()
        val activity = Robolectric.buildActivity(LauncherActivity::class.java).setup().get()
        // This test opens the channel's chat directly, not through a launcher button.
        activity.openChat("channel-2")
        // the channel's name becomes the title once it is loaded
        TestBackend.awaitUntil { activity.supportActionBar!!.title == "Cloud meetup" }
        // the action bar's menu button shows a group's entries: a video call, its details and leaving
        val toolbar = activity.findViewById<Toolbar>(R.id.toolbar)!!
        // `showOverflowMenu` returns true only if the menu could be shown, so the assertion also
        // proves the toolbar has a menu.
        assertTrue(toolbar.showOverflowMenu())
        val menu = toolbar.menu
        // Only visible items are compared, in menu order, so a group's hidden entries do not
        // affect the result.
        assertEquals(listOf(R.id.video_call, R.id.close, R.id.leave), (0 until menu.size()).map(menu::getItem).filter { it.isVisible }.map { it.itemId })
        // Runs the item with id `close` as a tap would, with no flags.
        menu.performIdentifierAction(R.id.close, 0)
        // `?.let(::title)` yields null until the list exists, so the comparison is false instead
        // of throwing.
        TestBackend.awaitUntil { activity.findViewById<RecyclerView>(R.id.participantsRecyclerView)?.let(::title) == "Cloud meetup" }
    }

    /** The details' title, above their list (the launcher has a title of its own). */
    private fun title(list: RecyclerView) = (list.parent as View).findViewById<TextView>(R.id.titleText)!!.text.toString()

    /**
     * Measures and lays out at an exact 480×4000 so the RecyclerView creates and binds rows
     * without a real window; the 4000 height leaves room for all five rows, and rows without a
     * name view are skipped.
     */
    private fun names(list: RecyclerView): List<String> {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 480, 4000)
        return (0 until list.childCount).mapNotNull { list.getChildAt(it).findViewById<TextView>(R.id.name)?.text?.toString() }
    }
}
