/*
 * A chat message row for call-room messages. The factory builds the shared message frame for
 * incoming or outgoing messages and inflates the action layout into its container. bind then shows
 * whether the call has ended, tints the icon and wires the join button to the callbacks returned
 * by getCallbacks.
 */
package app.chat.messages

import android.view.ViewGroup
import android.widget.Button
import chatmodel.CallRoomMessage
import chatmodel.NoCallRoom
import coloring.MessageColoring
import coloring.onAppBackground
import com.dravono.apps.R
import com.dravono.apps.core.ui.utils.layoutInflater
import com.dravono.apps.core.ui.utils.toColorStateList
import databinding.ActionMessageBinding

/** A message with an action: a video call started in the channel, with a button to join it while it lasts. */
class ActionMessageViewHolder private constructor(
    private val binding: ActionMessageBinding,
    baseMessageViews: BaseMessageViews,
    private val callbacks: ActionCallbacks,
) : MessageViewHolder<CallRoomMessage>(binding.bubble, baseMessageViews = baseMessageViews) {

    /**
     * These extend the base message callbacks with the join action. getCallbacks hands the same
     * object to the base class.
     */
    interface ActionCallbacks : MessageViewHolder.MessageCallbacks {
        fun onCallClicked(message: CallRoomMessage)
    }

    companion object FACTORY {
        fun create(parent: ViewGroup, isIncoming: Boolean, callbacks: ActionCallbacks): ActionMessageViewHolder {
            val baseMessageViews = BaseMessageViewsFactory.create(parent, isIncoming)
            // The layout is inflated with attachToParent set to true, so it lands inside the
            // frame's message container. Its bubble is what the base class receives.
            val binding = ActionMessageBinding.inflate(parent.layoutInflater, baseMessageViews.messageContainer, true)
            return ActionMessageViewHolder(binding, baseMessageViews, callbacks)
        }
    }

    private val actionButton: Button = binding.actionButton

    override fun bind(message: CallRoomMessage, colors: MessageColoring) {
        super.bind(message, colors)
        // A NoCallRoom means the call has ended. CallRoomConverter produces it for inactive rooms
        // and for rooms lacking what joining needs.
        val ended = message.callRoom is NoCallRoom
        binding.title.setText(if (ended) R.string.call_ended else R.string.video_call)
        binding.icon.imageTintList = toColorStateList(colors.onAppBackground)
        // An ended call disables the button, so its listener does not fire.
        actionButton.isEnabled = !ended
        // The listener is reset on each bind, so a recycled holder reports the message it
        // currently shows.
        actionButton.setOnClickListener { callbacks.onCallClicked(message) }
    }

    override fun getCallbacks() = callbacks
}
