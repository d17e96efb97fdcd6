package chatmodel

/** A channel's video call room. */
sealed class CallRoom {
    abstract val id: String
}

/** A room on the video-call service: its session and the token that admits the signed-in user. */
data class VonageCallRoom(override val id: String, val apiKey: String, val sessionId: String, val token: String) : CallRoom()

/** A call held in the chat itself, joined by its [callId]. */
data class ChatCallRoom(override val id: String, val callId: String) : CallRoom()

/** A room that has ended or that the user may not join. */
data class NoCallRoom(override val id: String) : CallRoom()
