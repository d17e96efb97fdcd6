package com.dravono.apps.feature.chat.chatroom

/** What a chat screen is asked to open. */
sealed class ChatRoomEvent {
    data class OpenUserProfile(val userId: String) : ChatRoomEvent()
    data class OpenUserChat(val userId: String) : ChatRoomEvent()
    data class OpenExhibitor(val channelIdentifiers: String, val canDeleteChannel: Boolean) : ChatRoomEvent()
    data class OpenSupport(val url: String) : ChatRoomEvent()
}
