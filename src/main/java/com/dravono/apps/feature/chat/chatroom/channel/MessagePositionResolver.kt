/*
 * Works out where a chat item sits within a run of like neighbours. resolvePosition takes the item
 * with its previous and next list neighbours. It returns a copy holding the new MessagePosition,
 * or null when the stored position already matches, so callers replace only the rows that changed.
 */
package com.dravono.apps.feature.chat.chatroom.channel

import chatmodel.ChatItem
import chatmodel.DayHeader
import chatmodel.LoadingItem
import chatmodel.Message
import app.chat.messages.MessagePosition

class MessagePositionResolver(private val resolver: ChannelResolver) {

    /**
     * Null neighbours at the list ends, and neighbours of another item kind, both break a run.
     * LoadingItem rows always return null.
     */
    fun resolvePosition(currentMessage: ChatItem, previousMessage: ChatItem?, nextMessage: ChatItem?): ChatItem? {
        return when (currentMessage) {
            is Message -> {
                val previousItem = previousMessage as? Message
                val nextItem = nextMessage as? Message
                // Consecutive messages from the same author are grouped together
                val sameAuthorAsPrevious = previousItem != null && currentMessage.author.id == previousItem.author.id
                val sameAuthorAsNext = nextItem != null && currentMessage.author.id == nextItem.author.id
                // Example: authors A, A, B in order give TOP for the first A, BOTTOM for the
                // second A and SINGLE for B.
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
            is DayHeader -> {
                // Day headers group only with directly adjacent day headers; any message between
                // them breaks the run.
                val hasPrevious = previousMessage is DayHeader
                val hasNext = nextMessage is DayHeader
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
            is LoadingItem -> null
        }
    }
}
