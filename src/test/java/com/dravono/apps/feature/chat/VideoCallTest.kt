/*
 * Starts a video call from the chat screen's menu and builds the call activity from the started
 * intent. A second OpenTok session and publisher, created in the same process, then join the room
 * as another participant. The test checks the call's participant state, the tiles in the
 * FlexboxLayout, the initials shown once her camera is off, her tile's size and drawn pixels, and
 * her removal on disconnect. Native graphics mode makes `View.draw` into a Bitmap render real
 * pixels.
 */
package com.dravono.apps.feature.chat

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dravono.apps.LauncherActivity
import com.dravono.apps.R
import com.dravono.apps.feature.chat.video.VonageVideoActivity
import com.google.android.flexbox.FlexboxLayout
import com.opentok.android.Publisher
import com.opentok.android.Session
import com.opentok.android.Stream
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import stubs.server.TestBackend

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class VideoCallTest {

    @Test
    fun aCallStartedInTheChatShowsATilePerParticipant() {
        TestBackend.start()
        val launcher = Robolectric.buildActivity(LauncherActivity::class.java).setup().get()
        launcher.findViewById<View>(R.id.chatButton)!!.performClick()
        val list = launcher.findViewById<RecyclerView>(R.id.recyclerView)!!
        // Waiting for a known message makes sure the chat has loaded before its menu is used.
        TestBackend.awaitUntil { ChannelTest.texts(list).contains("Here is the roadmap we talked about.") }
        shadowOf(launcher).clickMenuItem(R.id.video_call)
        // The call activity is started asynchronously, so the test polls with the non-consuming
        // peek and only then consumes the intent.
        TestBackend.awaitUntil { shadowOf(launcher).peekNextStartedActivity() != null }
        val intent = shadowOf(launcher).nextStartedActivity
        assertEquals(VonageVideoActivity::class.java.name, intent.component!!.className)

        // Building with the started intent gives the call activity the extras, including the
        // session id read below.
        val call = Robolectric.buildActivity(VonageVideoActivity::class.java, intent).setup().get()
        // The single participant is the local user.
        TestBackend.awaitUntil { call.state.participants().size == 1 }

        // Mara joins the room, sees the user's stream by the user's name, and publishes, then turns her camera off
        val sessionId = intent.getStringExtra(VonageVideoActivity.EXTRA_SESSION_ID)!!
        // The second session joins the same room, identified by the session id taken from the
        // intent extras.
        val mara = Session.Builder(call, "local", sessionId).build()
        var userStream: Stream? = null
        mara.setSessionListener(object : Session.SessionListener {
            override fun onConnected(session: Session) = Unit
            override fun onDisconnected(session: Session) = Unit
            // The stream is captured in a `var` that the wait lambda below reads.
            override fun onStreamReceived(session: Session, stream: Stream) { userStream = stream }
            override fun onStreamDropped(session: Session, stream: Stream) = Unit
            override fun onError(session: Session, error: String) = Unit
        })
        // The token passed to `connect` joins a user id and the session id with "@".
        mara.connect("user-2@$sessionId")
        TestBackend.awaitUntil { userStream != null }
        // The stream the other side receives is named after the local user.
        assertEquals("Sam Reyes", userStream!!.name)
        val camera = Publisher.Builder(call).name("Mara Lindqvist").build()
        mara.publish(camera)
        val tiles = call.findViewById<FlexboxLayout>(R.id.tiles)!!
        // Both conditions are needed: the tile views can lag behind the participant state.
        TestBackend.awaitUntil { call.state.participants().size == 2 && tiles.childCount == 2 }
        // Index 1 is the participant added second, which is the publisher that just joined.
        assertTrue(call.state.participants()[1].hasVideo())

        // Turning the publisher's video off must clear `hasVideo` in the call's state.
        camera.publishVideo(false)
        TestBackend.awaitUntil { !call.state.participants()[1].hasVideo() }
        // Without video, the tile shows the name's two initials.
        TestBackend.awaitUntil { tiles.getChildAt(1).findViewById<TextView>(R.id.initials)!!.let { it.visibility == View.VISIBLE && it.text == "ML" } }
        // her tile keeps its cell, the lower half of the grid, and her name is drawn over the card
        val tile = tiles.getChildAt(1)
        // The tile fills the lower half of the grid: with a grid 800 high, the tile is 400 high
        // and its bottom is 800.
        TestBackend.awaitUntil { tile.height == tiles.height / 2 }
        assertEquals(tiles.height, tile.bottom)
        // Draws the tile into an ARGB_8888 bitmap of its own size.
        val drawn = Bitmap.createBitmap(tile.width, tile.height, Bitmap.Config.ARGB_8888).also { tile.draw(Canvas(it)) }
        val name = tile.findViewById<TextView>(R.id.name)!!
        val frame = name.parent as View
        // The name's offsets, shifted by its frame's offsets, sample one pixel 4 px past the
        // name's right edge and one 1 px inside its left edge, both one row below its top; the two
        // colours differ only if the name sits on a card of its own.
        assertNotEquals(drawn.getPixel(frame.left + name.right + 4, frame.top + name.top + 1), drawn.getPixel(frame.left + name.left + 1, frame.top + name.top + 1))

        mara.disconnect()
        // Disconnecting removes her, bringing the call back to one participant.
        TestBackend.awaitUntil { call.state.participants().size == 1 }
    }
}
