// Stands for the video-call SDK (com.opentok.android): the served 2.15.3 wrapper needs its v3 core, which no
// registry serves, and a native media engine. This plain stand-in keeps the call service in this process: sessions
// by id, the participants connected to each, and the streams they publish (video on or off, audio on or off).
// Joining, leaving and changing a stream reach the other participants' listeners on the main thread. No media flow.
package com.opentok.android

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.View
import java.util.UUID

/** A size in pixels. */
object VideoUtils {
    data class Size(@JvmField val width: Int, @JvmField val height: Int)
}

/** A participant's connection to a session. */
class Connection internal constructor(val connectionId: String, val data: String)

/** One participant's published media. */
class Stream internal constructor(val streamId: String, val name: String, val connection: Connection) {
    @Volatile var hasVideo: Boolean = true
        internal set
    @Volatile var hasAudio: Boolean = true
        internal set

    fun hasVideo() = hasVideo
    fun hasAudio() = hasAudio
}

/** The local camera and microphone, published into a session. */
class Publisher private constructor(private val context: Context, val name: String) {
    var stream: Stream? = null
        internal set
    internal var session: Session? = null
    val view: View by lazy { View(context).apply { setBackgroundColor(0xFF37474F.toInt()) } }

    fun publishVideo(on: Boolean) { stream?.let { session?.changeStream(it, video = on, audio = it.hasAudio) } }
    fun publishAudio(on: Boolean) { stream?.let { session?.changeStream(it, video = it.hasVideo, audio = on) } }

    class Builder(private val context: Context) {
        private var name = ""
        fun name(name: String) = apply { this.name = name }
        fun build() = Publisher(context, name)
    }
}

/** Another participant's stream, received. */
class Subscriber private constructor(private val context: Context, val stream: Stream) {
    var preferredResolution: VideoUtils.Size? = null
        private set
    val view: View by lazy { View(context).apply { setBackgroundColor(0xFF455A64.toInt()) } }

    fun setPreferredResolution(size: VideoUtils.Size) {
        preferredResolution = size
    }

    class Builder(private val context: Context, private val stream: Stream) {
        fun build() = Subscriber(context, stream)
    }
}

/** A connection to a session of the call service. */
class Session private constructor(val sessionId: String) {

    interface SessionListener {
        fun onConnected(session: Session)
        fun onDisconnected(session: Session)
        fun onStreamReceived(session: Session, stream: Stream)
        fun onStreamDropped(session: Session, stream: Stream)
        fun onError(session: Session, error: String)
    }

    /** Told when a stream turns its video or audio on or off. */
    interface StreamPropertiesListener {
        fun onStreamHasVideoChanged(session: Session, stream: Stream, hasVideo: Boolean)
        fun onStreamHasAudioChanged(session: Session, stream: Stream, hasAudio: Boolean)
    }

    private val main = Handler(Looper.getMainLooper())
    private var listener: SessionListener? = null
    private var propertiesListener: StreamPropertiesListener? = null
    var connection: Connection? = null
        private set
    private var published: Stream? = null

    fun setSessionListener(listener: SessionListener) { this.listener = listener }
    fun setStreamPropertiesListener(listener: StreamPropertiesListener) { propertiesListener = listener }

    /** Joins with [token] ("user@session"): its user is the connection's data; a token of another session is refused. */
    fun connect(token: String) {
        val user = token.substringBefore('@')
        if (token.substringAfter('@') != sessionId) {
            main.post { listener?.onError(this, "The token is not for this session") }
            return
        }
        connection = Connection(UUID.randomUUID().toString(), user)
        val others = synchronized(sessions) { sessions.getOrPut(sessionId) { mutableListOf() }.also { it += this }.toList() - this }
        main.post {
            listener?.onConnected(this)
            others.mapNotNull { it.published }.forEach { listener?.onStreamReceived(this, it) }
        }
    }

    fun publish(publisher: Publisher) {
        val connection = checkNotNull(connection) { "not connected" }
        val stream = Stream(UUID.randomUUID().toString(), publisher.name, connection)
        publisher.stream = stream
        publisher.session = this
        published = stream
        others().forEach { other -> other.main.post { other.listener?.onStreamReceived(other, stream) } }
    }

    fun subscribe(subscriber: Subscriber) = Unit

    fun unpublish(publisher: Publisher) {
        val stream = publisher.stream ?: return
        published = null
        others().forEach { other -> other.main.post { other.listener?.onStreamDropped(other, stream) } }
    }

    fun disconnect() {
        published?.let { stream -> others().forEach { other -> other.main.post { other.listener?.onStreamDropped(other, stream) } } }
        published = null
        synchronized(sessions) { sessions[sessionId]?.remove(this) }
        connection = null
        main.post { listener?.onDisconnected(this) }
    }

    internal fun changeStream(stream: Stream, video: Boolean, audio: Boolean) {
        val videoChanged = stream.hasVideo != video
        val audioChanged = stream.hasAudio != audio
        stream.hasVideo = video
        stream.hasAudio = audio
        others().forEach { other ->
            other.main.post {
                if (videoChanged) other.propertiesListener?.onStreamHasVideoChanged(other, stream, video)
                if (audioChanged) other.propertiesListener?.onStreamHasAudioChanged(other, stream, audio)
            }
        }
    }

    private fun others() = synchronized(sessions) { sessions[sessionId].orEmpty().toList() } - this

    class Builder(context: Context, private val apiKey: String, private val sessionId: String) {
        fun build() = Session(sessionId)
    }

    private companion object {
        val sessions = mutableMapOf<String, MutableList<Session>>()
    }
}
