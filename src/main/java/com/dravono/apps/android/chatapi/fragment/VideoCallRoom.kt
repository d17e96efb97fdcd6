package com.dravono.apps.android.chatapi.fragment

/**
 * A channel's video call room as the chat API gives it: on the video-call service ([kind] "vonage": its api key,
 * session and the user's token) or in the chat ([kind] "chat", joined by [callId]); [active] false once it ended.
 */
data class VideoCallRoom(
    val id: String,
    val channelId: String,
    val kind: String,
    val apiKey: String?,
    val sessionId: String?,
    val token: String?,
    val callId: String?,
    val active: Boolean,
) {
    companion object {
        const val SELECTION = "id channelId kind apiKey sessionId token callId active"

        fun read(map: Map<String, Any?>) = VideoCallRoom(
            map["id"] as String, map["channelId"] as String, map["kind"] as String, map["apiKey"] as String?,
            map["sessionId"] as String?, map["token"] as String?, map["callId"] as String?, map["active"] as Boolean,
        )
    }
}
