/*
 * Tests the session summary cards in three ways. The first test opens the session screen from the
 * launcher and reads the two cards built from the backend's sessions. It then bookmarks the
 * upcoming session and waits for its seat count and button label to change. The second test skips
 * the screen and binds one SessionSummaryViewHolder to sections placed at different times around a
 * single captured now, checking the countdown and the live badge. The third test calls
 * SessionsFragment.section directly on a SessionFields value to check which buttons a full session
 * gets.
 */
package app.sessions.summary

import actions.ActionType
import actions.SessionAction
import actions.SessionButtons
import actions.SessionStatus
import android.content.Intent
import android.view.ContextThemeWrapper
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.robolectric.RuntimeEnvironment
import coloring.SessionColoring
import com.dravono.apps.LauncherActivity
import com.dravono.apps.R
import com.dravono.apps.android.coreapi.SessionFields
import com.dravono.apps.core.data.model.general.Discussion
import com.dravono.apps.core.data.model.video.UniversalVideoStream
import com.dravono.apps.feature.sessions.details.SessionPlace
import com.dravono.apps.feature.sessions.details.SessionSection
import com.dravono.apps.feature.sessions.details.SessionsFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import seats.StorageUtils
import stubs.server.TestBackend
import java.time.ZonedDateTime

@RunWith(RobolectricTestRunner::class)
class SessionSummaryTest {

    @Test
    fun storedSessionsInTheirCardsAndABookmarkKept() {
        TestBackend.start()
        val intent = Intent(Intent.ACTION_MAIN).putExtra(LauncherActivity.EXTRA_SCREEN, LauncherActivity.SCREEN_SESSION)
        val activity = Robolectric.buildActivity(LauncherActivity::class.java, intent).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.recyclerView)!!
        // Two cards means both sessions from the backend are bound.
        TestBackend.awaitUntil { cards(list).size == 2 }
        val (upcoming, live) = cards(list)

        assertEquals("Robots on the shop floor", upcoming.text(R.id.title))
        // The countdown depends on the clock when the test runs, so the pattern accepts any time
        // under two hours.
        assertTrue(upcoming.text(R.id.counter).matches(Regex("Starts in 0[01]:\\d\\d:\\d\\d")))
        assertFalse(upcoming.shows(R.id.liveBadgeWithTimeLeftContainer))
        assertEquals("Main stage", upcoming.text(R.id.placeText))
        assertTrue(upcoming.shows(R.id.seeOnMap))
        assertEquals("3 seats left", upcoming.text(R.id.limitText))
        assertEquals("Bookmark", upcoming.text(R.id.mainButton).trim())

        assertEquals("Open lab: edge computing", live.text(R.id.title))
        assertFalse(live.shows(R.id.counter))
        // The live badge is waited for rather than asserted at once.
        TestBackend.awaitUntil { live.shows(R.id.liveBadge) }
        // The pattern expects a single-digit hour count and any number of minutes.
        assertTrue(live.text(R.id.timeLeft).matches(Regex("\\d h \\d+ min left")))
        assertFalse(live.shows(R.id.seeOnMap))
        assertFalse(live.shows(R.id.limitText))
        assertTrue(live.shows(R.id.discussionButton))

        // Bookmarking should take one seat, from 3 left to 2, and change the button label.
        upcoming.findViewById<View>(R.id.bookmarkSparkButton)!!.performClick()
        // The card is read again from the list on each poll instead of reusing upcoming, because
        // the list may rebind or replace its views.
        TestBackend.awaitUntil { cards(list)[0].text(R.id.limitText) == "2 seats left" }
        assertEquals("Bookmarked", cards(list)[0].text(R.id.mainButton).trim())
    }

    /** The countdown shows before a session that starts within a day; the live badge while it goes on; neither after it. */
    @Test
    fun countdownBeforeDuringAndAfterASession() {
        // Wraps the application in the app's theme so the card layout can be inflated outside any
        // activity.
        val context = ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.Theme_Event)
        // Every callback does nothing, since this test only checks what the card shows.
        val holder = SessionSummaryViewHolder.create(FrameLayout(context), object : SessionSummaryViewHolder.SummaryCallbacks {
            override fun openMap() = Unit
            override fun onVideoClick() = Unit
            override fun openDiscussion(discussion: Discussion, videoStream: UniversalVideoStream?, imageUrl: String?) = Unit
            override fun onTimeConflictClick() = Unit
            override fun onBookmarkToggled() = Unit
            override fun onSecondaryAction() = Unit
        })
        val card = holder.itemView
        // now is captured once, so every bound section is placed relative to the same instant.
        val now = ZonedDateTime.now()
        fun bind(startsInMinutes: Long, endsInMinutes: Long) {
            // The same holder is bound again for each case, so each check also covers how the card
            // changes between states.
            holder.bind(section(now.plusMinutes(startsInMinutes), now.plusMinutes(endsInMinutes)), SessionColoring(0xFF00897B.toInt(), 0xFF004D40.toInt()))
            TestBackend.awaitUntil { true }
        }

        // This session starts 60 minutes after now, and a little time has passed since now was
        // taken, so the countdown reads 00:59 and some seconds.
        bind(60, 120)
        assertTrue(card.shows(R.id.counter))
        assertTrue(card.text(R.id.counter).matches(Regex("Starts in 00:59:\\d\\d")))
        // The container for the live badge and time left ends up hidden before the session starts.
        TestBackend.awaitUntil { card.findViewById<View>(R.id.liveBadgeWithTimeLeftContainer)!!.visibility == View.GONE }

        // 25 hours is 1500 minutes, which is beyond the 1440 minutes in a day, so no countdown is
        // shown.
        bind(25 * 60, 26 * 60)
        assertFalse(card.shows(R.id.counter))

        // This session started 10 minutes ago and ends in 50.
        bind(-10, 50)
        assertFalse(card.shows(R.id.counter))
        TestBackend.awaitUntil { card.shows(R.id.liveBadgeWithTimeLeftContainer) }
        assertTrue(card.shows(R.id.liveBadge))
        // The time left is 50 minutes at bind time, or 49 once a second or more has passed, so
        // both are accepted.
        assertTrue(card.text(R.id.timeLeft).matches(Regex("(49|50) min left")))

        // This session ended 10 minutes ago.
        bind(-70, -10)
        assertFalse(card.shows(R.id.counter))
        TestBackend.awaitUntil { !card.shows(R.id.liveBadgeWithTimeLeftContainer) }
        // Recycling comes last, after every bind.
        holder.onRecycled()
    }

    /** A full session offers no bookmark, but one's own bookmark of it can still be removed. */
    @Test
    fun aFullSessionCantBeBookmarked() {
        // The positional fields build a session that section treats as full; bookmark text is the
        // only value given a label.
        val full = SessionFields(
            "s", "Talk", null, "2026-03-17T10:00+01:00", "2026-03-17T11:00+01:00", true, false, null, "#00897B", "#004D40",
            null, null, 10, 0, emptyList(), "Bookmark", null, null, null, false,
        )
        val section = SessionsFragment.section(full, listOf(full))
        // When a session is full, its main button shows the Full status instead of a bookmark
        // action.
        assertEquals(SessionAction.StatusAction(SessionStatus.Full), section.buttons.main)
        // The separate bookmark button exists but is disabled.
        assertFalse(section.buttons.bookmark!!.enabled)
        // The copy changes only isBookmarked.
        val mine = full.copy(isBookmarked = true)
        // Once the session is bookmarked, the main button is a bookmark action again, so the
        // bookmark can be removed.
        assertEquals(SessionAction.BookmarkAction(ActionType.Bookmark, true, true), SessionsFragment.section(mine, listOf(mine)).buttons.main)
    }

    /**
     * Builds a section that is scheduled, live, unbookmarked, has no place and unlimited seats,
     * and has a video stream starting when it does; only the two times vary.
     */
    private fun section(startsAt: ZonedDateTime, endsAt: ZonedDateTime) = SessionSection(
        "Talk", null, null, startsAt, endsAt, isScheduled = true, showTimeRange = true, hasTimeConflict = false, isLive = true,
        videoStream = UniversalVideoStream("https://video.example.org/1", startsAt), place = SessionPlace.NoPlace, seats = StorageUtils.Unlimited,
        tags = null, buttons = SessionButtons(SessionAction.BookmarkAction(ActionType.Bookmark, false, true), null, null),
    )

    /**
     * The !! fails the test when the card lacks the view.
     */
    private fun View.shows(id: Int) = findViewById<View>(id)!!.visibility == View.VISIBLE

    private fun View.text(id: Int) = findViewById<TextView>(id)!!.text.toString()

    /** The list's cards, top to bottom (all laid out). */
    private fun cards(list: RecyclerView): List<View> {
        // Lays the list out at a fixed width and a tall height so all its cards are created before
        // they are read.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(10000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1000, 10000)
        return (0 until list.childCount).map(list::getChildAt)
    }
}
