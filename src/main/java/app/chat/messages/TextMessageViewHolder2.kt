/*
 * Shows a plain text message whose text view is itself the bubble. The factory builds the shared
 * frame, inflates the incoming or outgoing text layout into its container and keeps only the text
 * view. The constructor is private, so the factory is the only way to create this holder. bind
 * calls the shared binding first, then hands the message to the text view and applies style and
 * colors.
 */
package app.chat.messages

import android.view.ViewGroup
import com.dravono.apps.core.ui.utils.layoutInflater
import colors.withAlpha
import com.dravono.apps.feature.chat.chatroom.TextMessageTextView
import chatmodel.TextMessage
import databinding.IncomingTextBinding
import databinding.OutgoingTextBinding
import coloring.MessageColoring
import coloring.accent
import app.chat.messages.MessageViewHolder.MessageCallbacks

class TextMessageViewHolder2 private constructor(
    private val textView: TextMessageTextView,
    baseMessageViews: BaseMessageViews,
    private val callbacks: TextCallbacks
) : MessageViewHolder<TextMessage>(textView, baseMessageViews = baseMessageViews) {

    /**
     * One object serves both as the message callbacks and as the text view's mention listener.
     */
    interface TextCallbacks : MessageCallbacks, TextMessageTextView.MentionClickedListener

    companion object TextMessageFactory {
        fun create(parent: ViewGroup, isIncoming: Boolean, callbacks: TextCallbacks): TextMessageViewHolder2 {
            val baseMessageViews = BaseMessageViewsFactory.create(parent, isIncoming)
            val textView = if (isIncoming) {
                val b = IncomingTextBinding.inflate(
                    parent.layoutInflater,
                    baseMessageViews.messageContainer,
                    true
                )
                b.text
            } else {
                val b = OutgoingTextBinding.inflate(
                    parent.layoutInflater,
                    baseMessageViews.messageContainer,
                    true
                )
                b.text
            }
            return TextMessageViewHolder2(textView, baseMessageViews, callbacks)
        }
    }

    /**
     * Registered once, since the callbacks never change for this holder. This relies on the
     * constructor setting callbacks before this block runs.
     */
    init {
        textView.setOnMentionClickedListener(getCallbacks())
    }

    override fun bind(message: TextMessage, colors: MessageColoring) {
        super.bind(message, colors)
        textView.setMessage(message)
        textView.applyStyle()

        if (message.status.isIncoming) {
            textView.applyColors(colors.accent, colors.accent)
        } else {
            textView.applyColors(textView.textColors.defaultColor, colors.accent)
        }
        textView.highlightColor = withAlpha(colors.accent, 0x50)
    }

    override fun getCallbacks() = callbacks
}
