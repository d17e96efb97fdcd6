package com.dravono.apps.feature.chat.chatroom.detail.group

import people.SimpleEventPerson

/** What the details screen is asked to open: a profile, a channel, or a person of the event. */
sealed class GroupChatEvent {
    data class ProfileEvent(val attendeeId: String) : GroupChatEvent()
    data class ChatLinkEvent(val chatId: String, val chatTitle: String?) : GroupChatEvent()
    data class FileEvent(val attendee: SimpleEventPerson) : GroupChatEvent()
}
