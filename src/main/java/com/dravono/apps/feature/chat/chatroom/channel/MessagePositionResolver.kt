package com.dravono.apps.feature.chat.chatroom.channel

import model.DateSeparatorItem
import model.Message
import model.MessageItem
import app.chat.messages.MessagePosition

class MessagePositionResolver(private val resolver: ChannelResolver) {

    /**
     * Returns a copy carrying the recomputed position, or null when the stored position already
     * matches, so null means nothing to update.
     */
    fun resolvePosition(currentMessage: Message, previousMessage: Message?, nextMessage: Message?): Message? {
        return when (currentMessage) {
            is MessageItem -> {
                // A neighbour of another kind casts to null, so a date separator between two
                // messages ends their group. Example: authors A, A, B give TOP, BOTTOM, SINGLE.
                val previousItem = previousMessage as? MessageItem
                val nextItem = nextMessage as? MessageItem
                // Consecutive messages from the same author are grouped together
                val sameAuthorAsPrevious = previousItem != null && currentMessage.author.id == previousItem.author.id
                val sameAuthorAsNext = nextItem != null && currentMessage.author.id == nextItem.author.id
                val newPos = when {
                    sameAuthorAsPrevious && sameAuthorAsNext -> MessagePosition.MIDDLE
                    sameAuthorAsPrevious -> MessagePosition.BOTTOM
                    sameAuthorAsNext -> MessagePosition.TOP
                    else -> MessagePosition.SINGLE
                }

                if (currentMessage.position != newPos) {
                    currentMessage.copy(position = newPos)
                } else {
                    null
                }
            }
            is DateSeparatorItem -> {
                // Adjacent date separators group only with each other, using the same TOP, MIDDLE,
                // BOTTOM and SINGLE rules as messages.
                val hasPrevious = previousMessage is DateSeparatorItem
                val hasNext = nextMessage is DateSeparatorItem
                val newPos = when {
                    hasPrevious && hasNext -> MessagePosition.MIDDLE
                    hasPrevious -> MessagePosition.BOTTOM
                    hasNext -> MessagePosition.TOP
                    else -> MessagePosition.SINGLE
                }

                if (currentMessage.position != newPos) {
                    currentMessage.copy(position = newPos)
                } else {
                    null
                }
            }
        }
    }
}
