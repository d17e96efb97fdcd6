/*
 * Tests the chat channel, both through the launcher UI and through `ChannelViewModel` directly,
 * against the stub backend's chat store. UI tests share `openChat`, which starts the backend,
 * opens the chat from the launcher and waits for a known message. They read rows with `texts`,
 * which lays the list out tall and takes each row's date header or message text. View-model tests
 * use `viewModel`, which builds the model from the application's component, sets its init mode and
 * waits for the first sendable message; `messages` then reads the current sendable ones.
 * Server-side effects are checked through `TestBackend.chat()`.
 */
package com.dravono.apps.feature.chat

import android.content.ClipboardManager
import android.view.View
import android.view.ViewGroup
import android.widget.ToggleButton
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.compose.ui.platform.ComposeView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import chatmodel.MessageStatus
import chatmodel.PollMessage
import chatmodel.SendableMessage
import chatmodel.TextMessage
import com.dravono.apps.ComposeSemantics
import com.dravono.apps.EventApplication
import com.dravono.apps.LauncherActivity
import com.dravono.apps.R
import com.dravono.apps.core.ui.web.web.WebViewActivity
import com.dravono.apps.feature.chat.chatroom.ChatInitMode
import com.dravono.apps.feature.chat.chatroom.MessageActionsDialog
import com.dravono.apps.feature.chat.chatroom.MessageInputEditText
import com.dravono.apps.feature.chat.chatroom.channel.ChannelAdapter
import com.dravono.apps.feature.chat.chatroom.channel.ChannelFragment
import com.dravono.apps.feature.chat.chatroom.channel.ChannelViewModel
import mentions.MentionsFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import platform.AppStateManager
import stubs.server.TestBackend

@RunWith(RobolectricTestRunner::class)
class ChannelTest {

    /**
     * Shared entry for the UI tests, returning the launcher and its message list once a known
     * message is shown.
     */
    private fun openChat(): Pair<LauncherActivity, RecyclerView> {
        TestBackend.start()
        val activity = Robolectric.buildActivity(LauncherActivity::class.java).setup().get()
        activity.findViewById<View>(R.id.chatButton)!!.performClick()
        val list = activity.findViewById<RecyclerView>(R.id.recyclerView)!!
        // A known stored message in the list is the sign that the channel has loaded.
        TestBackend.awaitUntil { texts(list).contains("Here is the roadmap we talked about.") }
        return activity to list
    }

    @Test
    fun launcherOpensTheChatWithItsDaysAndSendsAText() {
        val (activity, list) = openChat()
        // the days, in order, with 23:58 yesterday and 00:03 today under their own headers
        val shown = texts(list)
        assertTrue(shown.indexOf("Yesterday") < shown.indexOf("Slides from today are up."))
        assertTrue(shown.indexOf("Slides from today are up.") < shown.indexOf("Today"))
        assertTrue(shown.indexOf("Today") < shown.indexOf("Thanks, reading them now."))

        // Typing and clicking send goes through the same path a user takes.
        activity.findViewById<TextView>(R.id.messageInput)!!.text = "See you at the booth"
        activity.findViewById<View>(R.id.sendButton)!!.performClick()
        TestBackend.awaitUntil { texts(list).contains("See you at the booth") }
        // The message must reach the backend's channel store as well as the list, so it is checked
        // on both sides.
        TestBackend.awaitUntil { TestBackend.chat().channelMessages("channel-1").any { it["text"] == "See you at the booth" } }
    }

    @Test
    fun aConversationStillOffersItsDeletionAfterAMessage() {
        val (activity, list) = openChat()
        activity.findViewById<TextView>(R.id.messageInput)!!.text = "Thanks, that is all"
        activity.findViewById<View>(R.id.sendButton)!!.performClick()
        TestBackend.awaitUntil { texts(list).contains("Thanks, that is all") }
        // Fires the options menu item directly without opening the menu.
        shadowOf(activity).clickMenuItem(R.id.delete)
        // Takes the last AlertDialog shown, so earlier dialogs do not interfere; the title names
        // the other participant.
        val dialog = ShadowDialog.getShownDialogs().filterIsInstance<AlertDialog>().lastOrNull()
        assertEquals("Delete the conversation with Mara Lindqvist?", dialog?.findViewById<TextView>(androidx.appcompat.R.id.alertTitle)?.text?.toString())
    }

    @Test
    fun theDateOverTheListIsTheDayOfItsTopRow() {
        val (activity, list) = openChat()
        // The position is looked up in the adapter's list, which also holds non-message items such
        // as day headers.
        val position = (list.adapter as ChannelAdapter).currentList.indexOfFirst { it is TextMessage && it.text == "Slides from today are up." }
        (list.layoutManager as LinearLayoutManager).scrollToPositionWithOffset(position, 0)
        // A 400-pixel height lays out only part of the list, so the sticky header must reflect the
        // top row's day, not the last day.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 480, 400)
        assertEquals("Yesterday", activity.findViewById<View>(R.id.stickyHeader)!!.findViewById<TextView>(R.id.text)!!.text.toString())
    }

    @Test
    fun backClosesTheListOfMentionsBeforeTheScreen() {
        val (activity, _) = openChat()
        // The channel fragment is nested in the screen fragment's child fragment manager, not the
        // activity's.
        val fragment = activity.supportFragmentManager.findFragmentById(R.id.screenContainer)!!.childFragmentManager.findFragmentById(R.id.channelContainer) as ChannelFragment
        // An "@" followed by letters opens the mentions list as a child fragment of the channel.
        activity.findViewById<MessageInputEditText>(R.id.messageInput)!!.text!!.append("@Ma")
        TestBackend.awaitUntil { fragment.childFragmentManager.fragments.any { it is MentionsFragment } }
        // The first back press only removes the mentions fragment; the activity must not start
        // finishing.
        activity.onBackPressedDispatcher.onBackPressed()
        TestBackend.awaitUntil { fragment.childFragmentManager.fragments.none { it is MentionsFragment } }
        assertTrue(!activity.isFinishing)
    }

    @Test
    fun anEmptiedInputClosesTheListOfMentions() {
        val (activity, _) = openChat()
        val fragment = activity.supportFragmentManager.findFragmentById(R.id.screenContainer)!!.childFragmentManager.findFragmentById(R.id.channelContainer) as ChannelFragment
        val input = activity.findViewById<MessageInputEditText>(R.id.messageInput)!!
        input.text!!.append("@Ma")
        TestBackend.awaitUntil { fragment.childFragmentManager.fragments.any { it is MentionsFragment } }
        // Clearing the whole input also closes the mentions list, and the participants container
        // is hidden.
        input.text!!.clear()
        TestBackend.awaitUntil { fragment.childFragmentManager.fragments.none { it is MentionsFragment } }
        assertEquals(View.GONE, activity.findViewById<View>(R.id.participants_container)!!.visibility)
    }

    @Test
    fun aLongPressedMessageIsReactedToCopiedAndReported() {
        val (activity, list) = openChat()
        val fragment = activity.supportFragmentManager.findFragmentById(R.id.screenContainer)!!.childFragmentManager.findFragmentById(R.id.channelContainer) as ChannelFragment
        // `texts` is called first only for its layout side effect, so every row is a child before
        // searching by text.
        fun rowOrNull(text: String) = texts(list).let {
            (0 until list.childCount).map(list::getChildAt).firstOrNull { it.findViewById<TextView>(R.id.text)?.text?.toString() == text }
        }
        fun row(text: String) = rowOrNull(text)!!
        // `single()` fails if no actions dialog or more than one is attached.
        fun actions() = fragment.childFragmentManager.fragments.filterIsInstance<MessageActionsDialog>().single()

        // A long press on the message text opens `MessageActionsDialog` as a child of the channel
        // fragment.
        row("Here is the roadmap we talked about.").findViewById<View>(R.id.text)!!.performLongClick()
        TestBackend.awaitUntil { fragment.childFragmentManager.fragments.any { it is MessageActionsDialog } }
        // The reactions row is the dialog view's first child, and each reaction in it is a
        // ToggleButton.
        val reactions = (actions().view as ViewGroup).getChildAt(0) as ViewGroup
        (0 until reactions.childCount).map { reactions.getChildAt(it) as ToggleButton }.first { it.textOn == "\u2764\uFE0F" }.performClick()
        // The reactions text becomes the chosen reaction followed by its count of one.
        TestBackend.awaitUntil { rowOrNull("Here is the roadmap we talked about.")?.findViewById<TextView>(R.id.reactions)?.text?.toString() == "\u2764\uFE0F1" }

        // Each action starts from a new long press, so the dialog is awaited again before use.
        row("Here is the roadmap we talked about.").findViewById<View>(R.id.text)!!.performLongClick()
        TestBackend.awaitUntil { fragment.childFragmentManager.fragments.any { it is MessageActionsDialog } }
        actions().view!!.findViewById<View>(R.id.action_copy)!!.performClick()
        val clipboard = activity.getSystemService(ClipboardManager::class.java)!!
        // Copy puts the message's text as the first clip item.
        assertEquals("Here is the roadmap we talked about.", clipboard.primaryClip!!.getItemAt(0).text.toString())

        row("Here is the roadmap we talked about.").findViewById<View>(R.id.text)!!.performLongClick()
        TestBackend.awaitUntil { fragment.childFragmentManager.fragments.any { it is MessageActionsDialog } }
        actions().view!!.findViewById<View>(R.id.action_report)!!.performClick()
        TestBackend.awaitUntil { shadowOf(activity).peekNextStartedActivity() != null }
        val support = shadowOf(activity).nextStartedActivity
        assertEquals(WebViewActivity::class.java.name, support.component!!.className)
        // Reporting opens the web screen with the message's id in the URL's query.
        assertTrue(support.getStringExtra(WebViewActivity.EXTRA_URL)!!.contains("message=m-7"))
    }

    @Test
    fun anExhibitorsAvatarOpensItsDetails() {
        TestBackend.start()
        val launcher = Robolectric.buildActivity(LauncherActivity::class.java).setup().get()
        // Opens `channel-2` on the launcher directly, instead of going through the chat button.
        launcher.openChat("channel-2")
        val list = launcher.findViewById<RecyclerView>(R.id.recyclerView)!!
        val demo = "Cortexa Labs will demo at 15:30, you are welcome."
        TestBackend.awaitUntil { texts(list).contains(demo) }
        (0 until list.childCount).map(list::getChildAt).first { it.findViewById<TextView>(R.id.text)?.text?.toString() == demo }
            .findViewById<View>(R.id.avatar)!!.performClick()

        // The avatar click starts a new launcher intent, which is replayed to show the exhibitor's
        // details.
        val activity = Robolectric.buildActivity(LauncherActivity::class.java, shadowOf(launcher).nextStartedActivity).setup().get()
        val screen = activity.findViewById<ViewGroup>(R.id.screenContainer)!!.getChildAt(0) as ComposeView
        // The details screen is Compose content; its first two texts are the exhibitor's name and
        // booth.
        TestBackend.awaitUntil { listOf("Cortexa Labs", "C09") == ComposeSemantics.texts(ComposeSemantics.root(screen)).take(2) }
    }

    /** The channel's view model as the app builds it, loaded from the backend. */
    private fun viewModel(mode: ChatInitMode): ChannelViewModel {
        // Starting the backend here lets each view-model test call this helper first.
        TestBackend.start()
        val app = RuntimeEnvironment.getApplication() as EventApplication
        val viewModel = app.appComponent.channelViewModel()
        viewModel.initMode(mode)
        // Returns only once at least one sendable message is in the view state, so callers can
        // read messages at once.
        TestBackend.awaitUntil { viewModel.viewState.value?.items?.any { it is SendableMessage } == true }
        return viewModel
    }

    /**
     * Fails if the view state has not been set yet.
     */
    private fun ChannelViewModel.messages() = viewState.value!!.items.filterIsInstance<SendableMessage>()

    @Test
    fun anEmptyMessageIsNotSent() {
        val viewModel = viewModel(ChatInitMode.ById("channel-2", false))
        val before = viewModel.viewState.value!!.items
        val stored = TestBackend.chat().channelMessages("channel-2").size
        // Text of only spaces must be ignored.
        viewModel.sendTextMessage("   ", emptyList())
        // Nothing is added locally and nothing reaches the backend's store.
        assertEquals(before, viewModel.viewState.value!!.items)
        assertEquals(stored, TestBackend.chat().channelMessages("channel-2").size)
    }

    @Test
    fun aMessageThatFailsToSendIsResent() {
        val app = RuntimeEnvironment.getApplication() as EventApplication
        var online = false
        // The component's state manager is replaced before the view model is built, so the model
        // reports online or offline from the local variable.
        app.appComponent.appStateManager = object : AppStateManager(app) {
            override fun isOnline() = online
        }
        val viewModel = viewModel(ChatInitMode.ById("channel-2", false))
        viewModel.sendTextMessage("Is the room booked?", emptyList())
        val failed = viewModel.messages().single { it is TextMessage && it.text == "Is the room booked?" }
        // Asserted without polling, so the error status is already set when `sendTextMessage`
        // returns while offline.
        assertEquals(MessageStatus.SENDING_ERROR, failed.status)

        online = true
        // The same failed message is resent once the device reports being online.
        viewModel.resendMessage(failed)
        TestBackend.awaitUntil { viewModel.messages().any { it is TextMessage && it.text == "Is the room booked?" && it.status == MessageStatus.SENT } }
        // Exactly one stored copy shows the failed attempt never reached the backend and the
        // resend did not duplicate it.
        assertEquals(1, TestBackend.chat().channelMessages("channel-2").count { it["text"] == "Is the room booked?" })
    }

    @Test
    fun leavingADirectChannelDeletesIt() {
        TestBackend.start()
        val viewModel = (RuntimeEnvironment.getApplication() as EventApplication).appComponent.channelViewModel()
        viewModel.initMode(ChatInitMode.ByUser("user-6", "event-1"))
        // A non-null header means the direct channel with that user has been created or found.
        TestBackend.awaitUntil { viewModel.viewState.value?.header != null }
        viewModel.leaveChannel()
        // Leaving is asynchronous; it completes with `isChannelLeft` set and no error message.
        TestBackend.awaitUntil { viewModel.viewState.value!!.isChannelLeft }
        assertNull(viewModel.viewState.value!!.errorMessage)
    }

    @Test
    fun theChangeStreamGoesOnAfterAFailedPoll() {
        val viewModel = viewModel(ChatInitMode.ById("channel-2", false))
        // `MessageChanges` gets an outage count of `Int.MAX_VALUE`, so it stays failing until the
        // entry is removed below.
        TestBackend.start().outage["MessageChanges"] = Int.MAX_VALUE
        val end = System.currentTimeMillis() + 2_000 // a 2-second outage: each stream (of this and earlier tests) polls once a second
        // Waits out the outage so at least one poll fails.
        TestBackend.awaitUntil { System.currentTimeMillis() > end }
        TestBackend.start().outage.remove("MessageChanges")
        // The message is sent as another client straight on the backend, so it can only reach the
        // view model through the change stream.
        TestBackend.start().execute("""{"query":"mutation { sendMessage(channelId: \"channel-2\", clientId: \"other-device\", kind: \"text\", text: \"Sent from my phone\") { id } }"}""")
        TestBackend.awaitUntil { viewModel.messages().any { it is TextMessage && it.text == "Sent from my phone" } }
    }

    @Test
    fun aClosedPollRefusesAVoteAndAnOpenOneCountsIt() {
        val viewModel = viewModel(ChatInitMode.ById("channel-2", false))
        // `single` requires exactly one closed poll in the channel, and likewise one open poll
        // below.
        val closed = viewModel.messages().filterIsInstance<PollMessage>().single { it.isClosed }
        viewModel.voteMessage(closed)
        TestBackend.awaitUntil { viewModel.viewState.value!!.errorMessage != null }
        // Voting on a closed poll sets this error message instead of changing the poll.
        assertEquals("This poll is closed", viewModel.viewState.value!!.errorMessage)

        val open = viewModel.messages().filterIsInstance<PollMessage>().single { !it.isClosed }
        viewModel.voteMessage(open)
        TestBackend.awaitUntil { viewModel.messages().filterIsInstance<PollMessage>().single { !it.isClosed }.isSelected }
        // `open` is the snapshot taken before voting, so the fresh count must be exactly one
        // higher.
        assertEquals(open.voteCount + 1, viewModel.messages().filterIsInstance<PollMessage>().single { !it.isClosed }.voteCount)
        assertNull(viewModel.viewState.value!!.errorMessage)
    }

    companion object {
        /** The texts of the list's rows, top to bottom (all rows are laid out). */
        fun texts(list: RecyclerView): List<String> {
            // An exact 480 by 20000 size lays out every row. The height is larger than the other
            // tests' helpers use, leaving room for longer chats.
            list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY))
            list.layout(0, 0, 480, 20000)
            // A row's date header is preferred over its message text. Rows with neither are
            // dropped.
            return (0 until list.childCount).map { list.getChildAt(it) }.mapNotNull { row ->
                (row.findViewById<TextView>(R.id.dateText) ?: row.findViewById(R.id.text))?.text?.toString()
            }
        }
    }
}
