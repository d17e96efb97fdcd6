package com.dravono.apps.feature.chat.chatroom

/** What the signed-in user may do in a channel. */
data class ChatPermissions(val canSend: Boolean)

/** The header of a channel: its name, whether it is a group, its members' count and the user's permissions. */
data class ChatRoomInfo(val title: String, val isGroup: Boolean, val participantCount: Int, val permissions: ChatPermissions)
