package com.dravono.apps.feature.chat.chatroom

/**
 * Which channel a chat screen opens: an existing one by its id, or the one with a user (made when there is none).
 * A public channel opened by id offers no channel menu.
 */
sealed class ChatInitMode {
    abstract val isExistingChannel: Boolean

    data class ById(val chatRoomId: String, val isPublic: Boolean) : ChatInitMode() {
        override val isExistingChannel get() = isPublic
    }

    data class ByUser(val userId: String, val eventId: String?) : ChatInitMode() {
        override val isExistingChannel get() = false
    }
}
