/*
 * Sends chat mutations through ChatApi as an operation name, query text and variables, then shapes
 * the raw response map into a typed result. The room mutations alias their field as room, so one
 * private extension reads either into a VideoCallRoom. Leaving a channel drops the result, marking
 * read fires and forgets, and deleting a message returns the backend's string.
 */
package com.dravono.apps.core.data

import com.dravono.apps.android.chatapi.ChatApi
import com.dravono.apps.android.chatapi.fragment.VideoCallRoom
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Single
import timber.log.Timber

/** The signed-in user's chat channels: their video call rooms, leaving one, read marks and deleting messages. */
class ChatsRepository(private val api: ChatApi) {

    /**
     * Casts the untyped room entry; a missing or wrongly shaped entry fails the Single instead of
     * returning a room.
     */
    @Suppress("UNCHECKED_CAST")
    private fun Single<Map<String, Any?>>.room(): Single<VideoCallRoom> = map { VideoCallRoom.read(it["room"] as Map<String, Any?>) }

    fun createVideoCallRoom(channelId: String): Single<VideoCallRoom> = api.mutate(
        "CreateVideoCallRoom",
        "mutation CreateVideoCallRoom(\$channelId: ID!) { room: createVideoCallRoom(channelId: \$channelId) { ${VideoCallRoom.SELECTION} } }",
        mapOf("channelId" to channelId),
    ).room()

    fun joinVideoCallRoom(callRoomId: String): Single<VideoCallRoom> = api.mutate(
        "JoinVideoCallRoom",
        "mutation JoinVideoCallRoom(\$roomId: ID!) { room: joinVideoCallRoom(roomId: \$roomId) { ${VideoCallRoom.SELECTION} } }",
        mapOf("roomId" to callRoomId),
    ).room()

    fun leaveChannel(channelId: String): Completable = api.mutate(
        "LeaveChannel", "mutation LeaveChannel(\$channelId: ID!) { leaveChannel(channelId: \$channelId) }", mapOf("channelId" to channelId),
    ).ignoreElement()

    /** Marks the channel read up to the message; a failure is only logged. */
    fun markAsRead(channelId: String, messageId: String) {
        // Subscribes here, so the call starts at once, and the caller can neither wait for it nor
        // see its error.
        api.mutate(
            "MarkAsRead", "mutation MarkAsRead(\$channelId: ID!, \$messageId: ID!) { markAsRead(channelId: \$channelId, messageId: \$messageId) }",
            mapOf("channelId" to channelId, "messageId" to messageId),
        ).subscribe({}, { Timber.e(it, "Error marking $messageId read") })
    }

    /**
     * The cast fails the Single when deleteMessage is absent or not a string.
     */
    fun deleteMessage(messageId: String): Single<String> = api.mutate(
        "DeleteMessage", "mutation DeleteMessage(\$messageId: ID!) { deleteMessage(messageId: \$messageId) }", mapOf("messageId" to messageId),
    ).map { it["deleteMessage"] as String }
}
