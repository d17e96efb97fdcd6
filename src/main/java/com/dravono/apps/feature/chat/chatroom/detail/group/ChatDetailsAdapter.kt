/*
 * Turns a mixed list of chat items into group-chat rows, with a participant row for each person
 * and a loading row. Each item's class picks a view type, the view type picks which holder gets
 * created, and binding checks the item's class again to pick what to bind.
 */
package com.dravono.apps.feature.chat.chatroom.detail.group

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import adapters.BaseListAdapter
import adapters.LoadingViewHolder
import chatbase.ChatListItem
import chatbase.LoadingItem
import chatbase.ParticipantItem

class ChatDetailsAdapter(private val callbacks: ParticipantViewHolder.ParticipantCallbacks) : BaseListAdapter<ChatListItem, RecyclerView.ViewHolder>() {

    override fun getItemViewType(position: Int): Int {
        // Because this when returns a value and has no else branch, it must cover every kind of
        // ChatListItem, so any new item kind has to be added here and in onBindViewHolder.
        return when (currentList[position]) {
            is ParticipantItem -> VIEW_TYPE_PARTICIPANT
            is LoadingItem -> VIEW_TYPE_LOADING
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (val item = currentList[position]) {
            is ParticipantItem -> (holder as? ParticipantViewHolder)?.bind(item, coloring)
            is LoadingItem -> (holder as? LoadingViewHolder)?.bindLoading()
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            VIEW_TYPE_LOADING -> LoadingViewHolder.create(false, parent)
            VIEW_TYPE_PARTICIPANT -> ParticipantViewHolder.create(parent, callbacks)
            else -> throw IllegalArgumentException("Not known view type: $viewType")
        }
    }


    private companion object {
        /**
         * The two view types only need to differ; the exception below catches any value outside
         * this pair.
         */
        const val VIEW_TYPE_LOADING = -10
        const val VIEW_TYPE_PARTICIPANT = 0
    }
}
