/*
 * Displays an info message in a chat bubble with an icon, title, text and vote button. The factory
 * builds the shared message frame and inflates the incoming or outgoing info layout straight into
 * its message container. It then collects the needed views into an InfoViews, so the rest of the
 * class works the same for both sides. bind first runs the shared message binding, then sets the
 * text and wires the vote button. For incoming messages only, it also tints the icon and title.
 */
package app.chat.messages

import android.view.ViewGroup
import android.widget.Button
import com.dravono.apps.core.ui.utils.layoutInflater
import com.dravono.apps.core.ui.utils.toColorStateList
import chatmodel.InfoMessage
import databinding.IncomingInfoBinding
import databinding.OutgoingInfoBinding
import coloring.MessageColoring
import coloring.onAppBackground
import app.chat.messages.MessageViewHolder.MessageCallbacks

class InfoMessageViewHolder(
    private val views: InfoViews,
    baseMessageViews: BaseMessageViews,
    private val callbacks: InfoCallbacks
) : MessageViewHolder<InfoMessage>(views.bubbleView, baseMessageViews = baseMessageViews) {

    /**
     * Extends the shared callbacks, so the one object passed to the factory also receives the
     * resend, sender and long-click events from the base class.
     */
    interface InfoCallbacks : MessageCallbacks {
        fun onVote(message: InfoMessage)
    }

    companion object InfoMessageFactory {
        fun create(parent: ViewGroup, isIncoming: Boolean, callbacks: InfoCallbacks): InfoMessageViewHolder {
            val baseMessageViews = BaseMessageViewsFactory.create(parent, isIncoming)
            val infoBindings = if (isIncoming) {
                val b = IncomingInfoBinding.inflate(
                    parent.layoutInflater,
                    baseMessageViews.messageContainer,
                    true
                )
                InfoViews(
                    icon = b.icon,
                    bubbleView = b.bubble,
                    titleView = b.title,
                    textView = b.text,
                    voteButton = b.voteButton
                )
            } else {
                val b = OutgoingInfoBinding.inflate(
                    parent.layoutInflater,
                    baseMessageViews.messageContainer,
                    true
                )
                InfoViews(
                    icon = b.icon,
                    bubbleView = b.bubble,
                    titleView = b.title,
                    textView = b.text,
                    voteButton = b.voteButton
                )
            }
            return InfoMessageViewHolder(infoBindings, baseMessageViews, callbacks)
        }
    }

    private val icon = views.icon
    private val title = views.titleView
    private val text = views.textView
    private val voteButton: Button = views.voteButton

    override fun bind(message: InfoMessage, colors: MessageColoring) {
        super.bind(message, colors)
        text.text = message.text
        // The listener is set again on every bind, so the click reports the message currently
        // shown and not one from an earlier use of this recycled holder.
        voteButton.setOnClickListener { getCallbacks().onVote(message) }

        if (message.status.isIncoming) {
            icon.imageTintList = toColorStateList(colors.onAppBackground)
            title.setTextColor(colors.onAppBackground)
        }
    }

    override fun getCallbacks() = callbacks
}
