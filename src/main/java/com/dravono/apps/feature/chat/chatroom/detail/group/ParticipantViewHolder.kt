/*
 * Holds one participant row's binding and fills it in bind, which the adapter calls for each
 * position it shows. The constructor is private, so rows are built only through create, which
 * inflates the row's layout without attaching it to the parent.
 */
package com.dravono.apps.feature.chat.chatroom.detail.group

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import chatbase.ParticipantItem
import chatmodel.ExhibitorParticipant
import coloring.Coloring
import com.dravono.apps.R
import com.dravono.apps.core.ui.utils.layoutInflater
import databinding.ItemChatParticipantBinding
import imageloading.loadImage

/** A participant of a group chat: picture, name, and "You" or "Exhibitor"; a tap goes to the callbacks. */
class ParticipantViewHolder private constructor(
    private val binding: ItemChatParticipantBinding,
    private val callbacks: ParticipantCallbacks,
) : RecyclerView.ViewHolder(binding.root) {

    interface ParticipantCallbacks {
        fun onParticipantClick(participant: ParticipantItem)
    }

    fun bind(item: ParticipantItem, coloring: Coloring) {
        binding.avatar.loadImage(item.participant.avatarUrl)
        binding.name.text = item.participant.name
        // Being oneself wins over being an exhibitor, so the user's own row shows the local
        // participant string; other users get an empty role.
        binding.role.text = when {
            item.isMe -> itemView.context.getString(R.string.local_participant_name)
            item.participant is ExhibitorParticipant -> itemView.context.getString(R.string.exhibitor)
            else -> ""
        }
        binding.role.setTextColor(coloring.accentColor)
        // The listener is replaced on every bind, so a recycled row reports the item it shows now.
        binding.root.setOnClickListener { callbacks.onParticipantClick(item) }
    }

    companion object {
        fun create(parent: ViewGroup, callbacks: ParticipantCallbacks) =
            ParticipantViewHolder(ItemChatParticipantBinding.inflate(parent.layoutInflater, parent, false), callbacks)
    }
}
