package chatmodel

import app.chat.messages.MessagePosition

/** A row of a channel's list: a message, the header of a day, or the row shown while a page loads. */
sealed interface ChatItem

/** The row shown while a page of messages loads. */
object LoadingItem : ChatItem

/** The label above one day's messages (today, yesterday or the date); adjacent labels group by [position]. */
data class DayHeader(val label: String, val position: MessagePosition = MessagePosition.SINGLE) : ChatItem
