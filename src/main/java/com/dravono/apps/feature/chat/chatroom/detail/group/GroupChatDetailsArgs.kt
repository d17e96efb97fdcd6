/*
 * Carries the channel id between navigation destinations in a Bundle under one key; toBundle and
 * fromBundle share that key, and fromBundle throws when it is missing.
 */
package com.dravono.apps.feature.chat.chatroom.detail.group

import android.os.Bundle
import androidx.core.os.bundleOf
import androidx.navigation.NavArgs

/** The channel whose details show. */
data class GroupChatDetailsArgs(val chatRoomId: String) : NavArgs {
    fun toBundle(): Bundle = bundleOf(CHAT_ROOM_ID to chatRoomId)

    companion object {
        private const val CHAT_ROOM_ID = "chatRoomId"

        @JvmStatic
        fun fromBundle(bundle: Bundle) = GroupChatDetailsArgs(requireNotNull(bundle.getString(CHAT_ROOM_ID)) { "no chatRoomId" })
    }
}
