package app.chat.messages

import app.chat.messages.MessagePosition

/**
 * A message's place in a run of messages from one sender.
 */
enum class MessagePosition {
    TOP,
    MIDDLE,
    BOTTOM,
    SINGLE,
}

/**
 * SINGLE shows both header and footer; MIDDLE shows neither.
 */
val MessagePosition.isHeaderVisible
    get() = this in arrayOf(MessagePosition.TOP, MessagePosition.SINGLE)

val MessagePosition.isFooterVisible
    get() = this in arrayOf(MessagePosition.BOTTOM, MessagePosition.SINGLE)
