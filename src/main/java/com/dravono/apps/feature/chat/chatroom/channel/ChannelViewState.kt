package com.dravono.apps.feature.chat.chatroom.channel

import com.dravono.apps.feature.chat.chatroom.ChatRoomInfo
import model.CallRoom
import model.ChatItem
import state.ListState

/**
 * List state for the channel screen. menuOptionsState has no default, so every construction must
 * pass it, even if only null.
 */
data class ChannelViewState(
    override val items: List<ChatItem> = emptyList(),
    val isLoading: Boolean = false,
    val callRoom: CallRoom? = null,
    val hasLeft: Boolean = false,
    val info: ChatRoomInfo? = null,
    val scrollToBottom: Boolean = false,
    val title: String? = null,
    override val isRefreshing: Boolean = false,
    override val errorMessage: String? = null,
    val menuOptionsState: MenuOptionsState?
) : ListState<ChatItem>
