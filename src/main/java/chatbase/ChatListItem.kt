package chatbase

import chatmodel.Participant

/** A row of a chat's details: a participant, or the row shown while they load. */
sealed interface ChatListItem

data class ParticipantItem(val participant: Participant, val isMe: Boolean) : ChatListItem

object LoadingItem : ChatListItem

/** A chat's details: its title, its participants' rows, and whether a request runs. */
data class ChatViewState(private val items: List<ChatListItem>, private val title: String?, private val isLoading: Boolean, val errorMessage: String? = null) {
    fun items() = items
    fun title() = title
    fun isLoading() = isLoading
}
