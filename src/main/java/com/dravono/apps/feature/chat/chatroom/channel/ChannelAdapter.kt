/*
 * Drives a RecyclerView of chat rows. getItemViewType turns each ChatItem into an integer code,
 * onCreateViewHolder decodes that code to build the matching holder, and onBindViewHolder casts
 * the holder back and binds the item. All three must agree on the code for each item kind, or the
 * cast during binding fails. areItemsTheSame feeds list diffing, and findTextItemFrom finds the
 * day heading above a row.
 */
package com.dravono.apps.feature.chat.chatroom.channel

import adapter.BaseChatAdapter
import adapters.LoadingViewHolder
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.chat.messages.ActionMessageViewHolder
import app.chat.messages.DateSeparatorViewHolder
import app.chat.messages.ImageMessageViewHolder
import app.chat.messages.InfoMessageViewHolder
import app.chat.messages.TextMessageViewHolder
import app.chat.messages.TextMessageViewHolder2
import app.chat.messages.VoteMessageViewHolder
import com.dravono.apps.core.ui.utils.layoutInflater
import chatmodel.AttachmentMessage
import chatmodel.CallRoomMessage
import chatmodel.ChatItem
import chatmodel.DayHeader
import chatmodel.GifMessage
import chatmodel.ImageMessage
import chatmodel.InfoMessage
import chatmodel.LoadingItem
import chatmodel.Message
import chatmodel.MessageStatus
import chatmodel.PollMessage
import chatmodel.TextMessage

/**
 * This one callbacks object is handed to every message holder the adapter creates.
 */
class ChannelAdapter(
    private val callbacks: Callbacks
) : BaseChatAdapter<ChatItem, RecyclerView.ViewHolder>() {

    private companion object {
        const val VIEW_TYPE_BASE = BaseChatAdapter.VIEW_TYPE_BASE
    }

    /**
     * Joins the holder callback interfaces, so one implementation serves every message row kind.
     */
    interface Callbacks :
        TextMessageViewHolder.Callbacks,
        ImageMessageViewHolder.Callbacks,
        VoteMessageViewHolder.VoteCallbacks,
        InfoMessageViewHolder.InfoCallbacks,
        ActionMessageViewHolder.ActionCallbacks

    // Direction bits placed above the 16 bits holding the item type
    private fun MessageStatus.mask() = if (isIncoming) 0xA0000 else 0xA00000

    /**
     * The low 16 bits hold the item code that onCreateViewHolder reads back, and message items
     * also carry a direction mask. Example: an incoming text bubble is 0xA0001 and an outgoing one
     * is 0xA00001, so a holder built for one direction is never reused for the other. Loading and
     * date separator codes carry no mask.
     */
    override fun getItemViewType(position: Int): Int {
        // The image branch needs its cast because matching two types at once leaves the item typed
        // only as ChatItem.
        return when (val currentItem = currentList[position]) {
            is LoadingItem -> 5
            is TextMessage -> 1 or currentItem.status.mask()
            is ImageMessage, is GifMessage -> 2 or (currentItem as Message).status.mask()
            is AttachmentMessage -> 3 or currentItem.status.mask()
            is CallRoomMessage -> 4 or currentItem.status.mask()
            is PollMessage -> 6 or currentItem.status.mask()
            is InfoMessage -> 7 or currentItem.status.mask()
            is DayHeader -> 8
        }
    }

    /**
     * GifMessage shares code 2 with images, so it is rewrapped as an ImageMessage carrying the
     * gif's info and imageUrl before binding.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val currentItem = currentList[position]

        // Each cast relies on the holder built for the item's code. AttachmentMessage goes to
        // TextMessageViewHolder and TextMessage goes to TextMessageViewHolder2, so changing one
        // side alone throws ClassCastException.
        when(currentItem) {
            is LoadingItem -> {
                (holder as LoadingViewHolder).bindLoading()
            }
            is TextMessage -> {
                (holder as TextMessageViewHolder2).bind(currentItem, displayRuleManager())
            }
            is ImageMessage -> {
                (holder as ImageMessageViewHolder).bind(currentItem, displayRuleManager())
            }
            is GifMessage -> {
                (holder as ImageMessageViewHolder).bind(ImageMessage(currentItem.info, "", currentItem.imageUrl, 0), displayRuleManager())
            }
            is CallRoomMessage -> {
                (holder as ActionMessageViewHolder).bind(currentItem, displayRuleManager())
            }
            is AttachmentMessage -> {
                (holder as TextMessageViewHolder).bind(currentItem, displayRuleManager())
            }
            is PollMessage -> {
                (holder as VoteMessageViewHolder).bind(currentItem, displayRuleManager())
            }
            is InfoMessage -> {
                (holder as InfoMessageViewHolder).bind(currentItem, displayRuleManager())
            }
            is DayHeader -> {
                (holder as DateSeparatorViewHolder).bind(currentItem)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Strips the direction mask, so 0xA0001 and 0xA00001 both give 1.
        val unmasked = viewType and 0xffff
        // Only the incoming mask sets bits 17 and 19, while 0xA00000 sets bits 21 and 23. Outgoing
        // codes and the unmasked loading and header codes therefore test false.
        val isIncoming = viewType and 0xA0000 == 0xA0000
        return when (unmasked) {
            5 -> LoadingViewHolder.create(false, parent)
            1 -> TextMessageViewHolder2.create(parent, isIncoming, callbacks)
            3 -> TextMessageViewHolder.create(parent, isIncoming, callbacks)
            6 -> VoteMessageViewHolder.create(parent, isIncoming, callbacks)
            7 -> InfoMessageViewHolder.create(parent, isIncoming, callbacks)
            8 -> DateSeparatorViewHolder.create(parent)
            2 -> ImageMessageViewHolder.create(parent, isIncoming, callbacks)
            4 -> ActionMessageViewHolder.create(parent, isIncoming, callbacks)
            else -> throw IllegalArgumentException("Not supported viewType=$unmasked, unmasked=$viewType")
        }
    }

    /**
     * Messages count as the same row when their ids match, or when their clientIds match and are
     * non-null. A message whose id changes but keeps its clientId is then updated in place rather
     * than removed and reinserted. Two null clientIds never match.
     */
    override fun areItemsTheSame(oldItem: ChatItem, newItem: ChatItem): Boolean {
        if (oldItem is Message && newItem is Message) {
            return oldItem.id == newItem.id || (oldItem.clientId == newItem.clientId && newItem.clientId != null)
        }

        return super.areItemsTheSame(oldItem, newItem)
    }

    /**
     * Scans from position back to the top and returns the first DayHeader, the day of the row at
     * position, or null if none is above it.
     */
    fun findTextItemFrom(position: Int): DayHeader? {
        // A negative position gives an empty range and returns null. getOrNull skips indices past
        // the list end instead of throwing.
        for (i in position downTo 0) {
            val maybeTextItem = currentList.getOrNull(i)
            if (maybeTextItem is DayHeader) return maybeTextItem
        }
        return null
    }
}
