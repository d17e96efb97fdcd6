/*
 * Shows a text message: the shared message layout is inflated first, then a direction-specific
 * text bubble is inflated into its messageContainer and wrapped in BubbleViews. The bubble view
 * goes to the base class as its main view, with tinting left at the base class default. Binding
 * runs the base binding and then sets the message text. Clicks on received or sent messages go to
 * onStatusClick; other statuses fall back to the base handling.
 */
package app.chat.messages

import android.view.ViewGroup
import coloring.MessageColoring
import com.dravono.apps.core.ui.utils.layoutInflater
import databinding.IncomingTextBubbleBinding
import databinding.OutgoingTextBubbleBinding
import chatmodel.AttachmentMessage
import chatmodel.MessageStatus

class TextMessageViewHolder private constructor(
    private val views: BubbleViews,
    baseMessageViews: BaseMessageViews,
    private val callbacks: Callbacks
) : MessageViewHolder<AttachmentMessage>(views.bubbleView, baseMessageViews = baseMessageViews) {

    /**
     * Shortcut to the bubble's TextView, written on every bind.
     */
    private val text = views.text

    interface Callbacks : MessageViewHolder.MessageCallbacks {
        fun onStatusClick(message: AttachmentMessage)
    }

    companion object Factory {

        fun create(parent: ViewGroup, isIncoming: Boolean, callbacks: Callbacks): TextMessageViewHolder {
            val baseViews = BaseMessageViewsFactory.create(parent, isIncoming)

            // Both branches yield the same BubbleViews shape, so the rest of the holder ignores
            // direction.
            val bubbleViews =
                if (isIncoming) {
                    val binding = IncomingTextBubbleBinding
                        .inflate(parent.layoutInflater, baseViews.messageContainer, true)
                    BubbleViews(bubbleView = binding.bubble, text = binding.text)
                } else {
                    val binding = OutgoingTextBubbleBinding
                        .inflate(parent.layoutInflater, baseViews.messageContainer, true)
                    BubbleViews(bubbleView = binding.bubble, text = binding.text)
                }

            return TextMessageViewHolder(
                views = bubbleViews,
                baseMessageViews = baseViews,
                callbacks = callbacks
            )
        }
    }

    override fun getCallbacks() = callbacks

    /**
     * Example: a RECEIVED message triggers onStatusClick; any other status goes to the base class
     * handler.
     */
    override fun handleClick(item: AttachmentMessage) {
        if (item.status in arrayOf(MessageStatus.RECEIVED, MessageStatus.SENT)) {
            callbacks.onStatusClick(item)
        } else {
            super.handleClick(item)
        }
    }

    override fun bind(item: AttachmentMessage, coloring: MessageColoring) {
        // Base binding runs first; the message text is set afterwards.
        super.bind(item, coloring)

        text.text = item.text
    }
}
