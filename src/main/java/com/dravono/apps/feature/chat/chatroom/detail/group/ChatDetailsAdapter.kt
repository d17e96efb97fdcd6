package com.dravono.apps.feature.chat.chatroom.detail.group

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import adapters.BaseListAdapter
import adapters.LoadingViewHolder
import chatbase.ChatListItem
import chatbase.LoadingItem
import chatbase.ParticipantItem
import com.dravono.apps.core.ui.utils.layoutInflater
import uibinding.MatrixService

class ChatDetailsAdapter(private val callbacks: ParticipantViewHolder.ParticipantCallbacks) : BaseListAdapter<ChatListItem, RecyclerView.ViewHolder>() {

    override fun getItemViewType(position: Int): Int {
        // There is no else branch, so every ChatListItem subtype needs a branch here or this will
        // not compile.
        return when (currentList[position]) {
            is ParticipantItem -> VIEW_TYPE_PARTICIPANT
            is LoadingItem -> VIEW_TYPE_LOADING
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (val item = currentList[position]) {
            is ParticipantItem -> (holder as? ParticipantViewHolder)?.bind(item, listContext())
            is LoadingItem -> (holder as? LoadingViewHolder)?.bindShimmer()
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            VIEW_TYPE_LOADING -> {
                val binding = MatrixService.inflate(parent.layoutInflater, parent, false)
                LoadingViewHolder(
                    binding.root,
                    binding.shimmer,
                    binding.loadingContent.root
                )
            }
            VIEW_TYPE_PARTICIPANT -> ParticipantViewHolder.create(parent, callbacks)
            else -> throw IllegalArgumentException("Not known view type: $viewType")
        }
    }


    private companion object {
        /**
         * These values only need to be distinct from each other; they serve as view-type keys.
         */
        const val VIEW_TYPE_LOADING = -10
        const val VIEW_TYPE_PARTICIPANT = 0
    }
}
