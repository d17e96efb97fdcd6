/*
 * Holds the immutable state of one channel screen: its rows, loading and refresh flags, call room,
 * header, error text and menu visibility. withItems lets shared list code swap in new rows through
 * copy, with every other field carried over.
 */
package com.dravono.apps.feature.chat.chatroom.channel

import com.dravono.apps.feature.chat.chatroom.ChatRoomInfo
import chatmodel.CallRoom
import chatmodel.ChatItem
import state.ListState

data class ChannelViewState(
    override val items: List<ChatItem> = emptyList(),
    val isLoading: Boolean = false,
    val callRoom: CallRoom? = null,
    val isChannelLeft: Boolean = false,
    val header: ChatRoomInfo? = null,
    val newIncomingMessage: Boolean = false,
    val channelName: String? = null,
    override val isRefreshing: Boolean = false,
    override val errorMessage: String? = null,
    val menuOptionsState: MenuOptionsState?
) : ListState<ChatItem> {
    /** What the signed-in user may do in the channel, as its header tells. */
    val permissions get() = header?.permissions

    override fun withItems(items: List<ChatItem>) = copy(items = items)
}
