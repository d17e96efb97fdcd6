/*
 * Picks the incoming or outgoing message layout from a flag, inflates it, and wraps its shared
 * views in a BaseMessageViews. Callers then inflate their own bubble into messageContainer. The
 * only difference between the branches is the SpecificViews slot: avatar and sender for incoming,
 * loader and error text for outgoing.
 */
package app.chat.messages

import android.view.ViewGroup
import com.dravono.apps.core.ui.utils.layoutInflater
import databinding.IncomingMessageBinding
import databinding.OutgoingMessageBinding

/**
 * Inflates the common message layout, incoming or outgoing, and exposes the views shared by every message ViewHolder.
 */
object BaseMessageViewsFactory {

    /**
     * Both bindings expose the same shared view properties, so the branches differ only in which
     * layout is inflated and what fills specificViews.
     */
    fun create(parent: ViewGroup, isIncoming: Boolean): BaseMessageViews {

        if (isIncoming) {
            // attachToRoot is false, so the root comes back detached and adding it to parent is
            // left to the caller.
            val binding = IncomingMessageBinding.inflate(parent.layoutInflater, parent, false)

            return BaseMessageViews(
                root = binding.root,
                messageContainer = binding.messageContainer,
                timeText = binding.time,
                reactionText = binding.reactions,
                topSpace = binding.topSpace,
                bottomSpace = binding.bottomSpace,
                specificViews = AvatarSenderViews(
                    avatarImage = binding.avatar,
                    senderText = binding.sender
                )
            )
        } else {
            // Outgoing messages get a loader and error text through LoaderErrorViews instead of
            // avatar and sender.
            val binding = OutgoingMessageBinding.inflate(parent.layoutInflater, parent, false)

            return BaseMessageViews(
                root = binding.root,
                messageContainer = binding.messageContainer,
                timeText = binding.time,
                reactionText = binding.reactions,
                topSpace = binding.topSpace,
                bottomSpace = binding.bottomSpace,
                specificViews = LoaderErrorViews(
                    loader = binding.loader,
                    errorText = binding.errorText
                )
            )
        }
    }
}
