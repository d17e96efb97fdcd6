/*
 * Runs one video call. onCreate builds the publisher and the session from the intent's extras and
 * connects. The session callbacks and the camera and microphone buttons all lead to update, which,
 * once connected, rebuilds the whole VideoChatState from the buttons and the subscribers map. It
 * then hands that state to the grid, the chip row and each registered renderer. Because the state
 * is rebuilt rather than patched, any source of change only has to call update. Once the session
 * is disconnected, update does nothing.
 */
package com.dravono.apps.feature.chat.video

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.isVisible
import androidx.recyclerview.widget.LinearLayoutManager
import chat.video.ui.BaseVideoFragment
import chat.video.ui.ChipAdapter
import chat.video.ui.ChipViewHolder
import chat.video.ui.VideoChatFragment
import chat.video.ui.VideoGridController
import chat.video.ui.VideoStateRenderer
import chatmodel.VonageCallRoom
import com.dravono.apps.R
import com.dravono.apps.feature.chat.databinding.ActivityVideoBinding
import com.opentok.android.Publisher
import com.opentok.android.Session
import com.opentok.android.Stream
import com.opentok.android.Subscriber

/**
 * The video call of a channel's call room: joins the room's session with its token and publishes the camera and
 * microphone under the user's name in the channel; each participant (the user first, then the others as their
 * streams arrive) gets a tile in the grid and a chip below it; a chip opens the list of participants. The camera and
 * microphone buttons turn the user's video and audio on and off; leaving ends the screen and the connection.
 */
class VonageVideoActivity : AppCompatActivity(), BaseVideoFragment.Host, Session.SessionListener,
    Session.StreamPropertiesListener, ChipViewHolder.ChipClickListener {

    private lateinit var binding: ActivityVideoBinding
    private lateinit var session: Session
    private lateinit var publisher: Publisher
    private val grid = VideoGridController()
    private val chips = ChipAdapter(this)
    private val renderers = mutableListOf<VideoStateRenderer>()
    /**
     * Keyed by stream id and kept in arrival order, so remote tiles and chips follow that order
     * and a stream id holds one entry.
     */
    private val subscribers = linkedMapOf<String, Subscriber>()
    /**
     * Set by onConnected and cleared by onDisconnected. While it is false update returns at once,
     * so toggling a button before the session connects leaves the state empty.
     */
    private var isConnected = false

    /**
     * Renderers read this. update is the only place that replaces it, and each replacement puts
     * the local participant first.
     */
    var state = VideoChatState(emptyList())
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityVideoBinding.inflate(layoutInflater, null, false)
        setContentView(binding.root)
        grid.attach(binding.tiles)
        binding.chips.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        binding.chips.adapter = chips
        // The user name from the intent names the published stream, which is where remote
        // participants' names come from in update (stream.name). A missing extra gives an empty
        // name.
        publisher = Publisher.Builder(this).name(intent.getStringExtra(EXTRA_USER_NAME).orEmpty()).build()
        // The button has already changed when its listener runs, so update reads the new isChecked
        // value for the local tile.
        binding.cameraButton.setOnCheckedChangeListener { _, on -> publisher.publishVideo(on); update() }
        binding.microphoneButton.setOnCheckedChangeListener { _, on -> publisher.publishAudio(on); update() }
        binding.leaveButton.setOnClickListener { finish() }
        // The key, session id and token must all be in the intent, as newIntent puts them; a
        // missing one throws here.
        session = Session.Builder(this, intent.getStringExtra(EXTRA_API_KEY)!!, intent.getStringExtra(EXTRA_SESSION_ID)!!).build()
        session.setSessionListener(this)
        session.setStreamPropertiesListener(this)
        session.connect(intent.getStringExtra(EXTRA_TOKEN)!!)
    }

    /**
     * The connection is ended before the superclass tears the activity down.
     */
    override fun onDestroy() {
        session.disconnect()
        super.onDestroy()
    }

    /**
     * The current state is rendered at once, so a renderer added after the call began does not
     * wait for the next change.
     */
    override fun addRenderer(renderer: VideoStateRenderer) {
        renderers += renderer
        renderer.renderState(state)
    }

    override fun removeRenderer(renderer: VideoStateRenderer) {
        renderers -= renderer
    }

    override fun onConnected(session: Session) {
        isConnected = true
        // Publishing has to wait for the connection; update then builds the first state.
        session.publish(publisher)
        update()
    }

    override fun onDisconnected(session: Session) {
        isConnected = false
    }

    override fun onStreamReceived(session: Session, stream: Stream) {
        // Each arriving stream gets its own subscriber. It is kept under the stream's id so
        // onStreamDropped can remove it.
        val subscriber = Subscriber.Builder(this, stream).build()
        session.subscribe(subscriber)
        subscribers[stream.streamId] = subscriber
        update()
    }

    override fun onStreamDropped(session: Session, stream: Stream) {
        subscribers.remove(stream.streamId)
        update()
    }

    override fun onError(session: Session, error: String) {
        android.widget.Toast.makeText(this, error, android.widget.Toast.LENGTH_LONG).show()
    }

    /**
     * update reads the new video and audio flags back from each subscriber's stream.
     */
    override fun onStreamHasVideoChanged(session: Session, stream: Stream, hasVideo: Boolean) = update()

    override fun onStreamHasAudioChanged(session: Session, stream: Stream, hasAudio: Boolean) = update()

    /** A chip shows or hides the list of participants. */
    override fun onItemClicked(item: ChipItem) {
        val container = binding.participantsContainer
        // The list fragment is added on the first click only. commitNow puts it in place before
        // the visibility flips, and later clicks just switch the container between shown and
        // hidden.
        if (supportFragmentManager.findFragmentById(container.id) == null) {
            supportFragmentManager.beginTransaction().replace(container.id, VideoChatFragment.newInstance()).commitNow()
        }
        container.isVisible = !container.isVisible
    }

    private fun update() {
        if (!isConnected) return
        // The local tile's video and audio come from the buttons, and its name comes from a string
        // resource rather than from the user name.
        val local = LocalVideoParticipant(
            publisher, getString(R.string.local_participant_name), Picture(null),
            binding.cameraButton.isChecked, binding.microphoneButton.isChecked,
        )
        // Each remote participant's name, video and audio come from its subscriber's stream, in
        // arrival order.
        val remotes = subscribers.values.map { RemoteVideoParticipant(it, it.stream.name, Picture(null), it.stream.hasVideo, it.stream.hasAudio) }
        state = VideoChatState(listOf(local) + remotes)
        grid.setItems(state.participants())
        // Initials are the first letter of each space-separated word, so "Ada Lovelace" gives
        // "AL". Empty pieces from doubled spaces add nothing, and an empty name gives an empty
        // label. The user's own chip is an AlternateChipItem.
        chips.setItems(state.participants().map { participant ->
            val initials = participant.name().split(" ").mapNotNull { it.firstOrNull() }.joinToString("")
            if (participant is LocalVideoParticipant) AlternateChipItem(initials, participant) else ChipItem(initials, participant)
        })
        // Each registered renderer gets the new state after the grid and the chips.
        renderers.forEach { it.renderState(state) }
    }

    companion object {
        const val EXTRA_API_KEY = "api_key"
        const val EXTRA_SESSION_ID = "session_id"
        const val EXTRA_TOKEN = "token"
        const val EXTRA_ROOM_ID = "room_id"
        const val EXTRA_EVENT_ID = "event_id"
        const val EXTRA_USER_NAME = "user_name"

        fun newIntent(context: Context, room: VonageCallRoom, eventId: String?, userName: String?): Intent =
            Intent(context, VonageVideoActivity::class.java)
                .putExtra(EXTRA_ROOM_ID, room.id)
                .putExtra(EXTRA_API_KEY, room.apiKey)
                .putExtra(EXTRA_SESSION_ID, room.sessionId)
                .putExtra(EXTRA_TOKEN, room.token)
                .putExtra(EXTRA_EVENT_ID, eventId)
                .putExtra(EXTRA_USER_NAME, userName)
    }
}
