/*
 * Shows a poll message in a bubble with an icon, title, mention-aware text and a vote button. The
 * factory mirrors the other message factories: it creates the shared frame first, then inflates
 * the incoming or outgoing vote layout into its container and gathers the views into VoteViews.
 * bind runs the shared binding, fills in the text and styles the vote button according to
 * message.isSelected. It then colors the text, icon and title by direction.
 */
package app.chat.messages

import android.view.ViewGroup
import android.widget.Button
import com.dravono.apps.core.ui.utils.context
import com.dravono.apps.core.ui.utils.layoutInflater
import com.dravono.apps.core.ui.utils.resolveColor
import com.dravono.apps.core.ui.utils.toColorStateList
import com.dravono.apps.core.ui.utils.toStyledText
import colors.withAlpha
import chatmodel.PollMessage
import databinding.IncomingVoteBinding
import databinding.OutgoingVoteBinding
import coloring.MessageColoring
import coloring.accent
import coloring.onAppBackground
import theme.ThemeColors
import theme.ThemeTextStyles
import app.chat.messages.TextMessageViewHolder2.TextCallbacks

class VoteMessageViewHolder(
    private val views: VoteViews,
    baseMessageViews: BaseMessageViews,
    private val callbacks: VoteCallbacks
) : MessageViewHolder<PollMessage>(views.bubbleView, baseMessageViews = baseMessageViews) {

    /**
     * Builds on TextCallbacks, so the same object also handles mentions and the shared message
     * events.
     */
    interface VoteCallbacks : TextCallbacks {
        fun onVote(message: PollMessage)
    }

    companion object VoteMessageFactory {
        fun create(parent: ViewGroup, isIncoming: Boolean, callbacks: VoteCallbacks): VoteMessageViewHolder {
            val baseMessageViews = BaseMessageViewsFactory.create(parent, isIncoming)
            val b = if (isIncoming) {
                val b = IncomingVoteBinding.inflate(
                        parent.layoutInflater,
                        baseMessageViews.messageContainer,
                        true
                )
                VoteViews(
                    icon = b.icon,
                    bubbleView = b.bubble,
                    titleView = b.title,
                    textView = b.text,
                    voteButton = b.voteButton
                )
            } else {
                val b = OutgoingVoteBinding.inflate(
                    parent.layoutInflater,
                    baseMessageViews.messageContainer,
                    true
                )
                VoteViews(
                    icon = b.icon,
                    bubbleView = b.bubble,
                    titleView = b.title,
                    textView = b.text,
                    voteButton = b.voteButton
                )
            }
            return VoteMessageViewHolder(b, baseMessageViews, callbacks)
        }
    }

    private val icon = views.icon
    private val title = views.titleView
    private val text = views.textView
    private val voteButton: Button = views.voteButton

    /**
     * The mention listener is set once here; bind only changes content and colors.
     */
    init {
        text.setOnMentionClickedListener(getCallbacks())
    }

    override fun bind(message: PollMessage, colors: MessageColoring) {
        super.bind(message, colors)
        text.setMessage(message)

        // Selected polls use the accent color for the button; others use the theme's default
        // color.
        val textColor = if (message.isSelected) colors.accent else resolveColor(context, ThemeColors.DEFAULT)

        // Set button text
        voteButton.text = if (message.voteCount > 0) {
            message.voteCount.toString().toStyledText(
                context,
                ThemeTextStyles.CAPTION,
                textColor
            )
        } else {
            "".toStyledText(context, ThemeTextStyles.CAPTION, textColor, "")
        }
        // Sets the button's own text color to match the styled text.
        voteButton.setTextColor(textColor)

        voteButton.setOnClickListener { getCallbacks().onVote(message) }

        // Only incoming bubbles recolor the icon and title. Outgoing ones pass the text's current
        // default color as the first color argument.
        if (message.status.isIncoming) {
            text.applyColors(colors.accent, colors.accent)
            icon.imageTintList = toColorStateList(colors.onAppBackground)
            title.setTextColor(colors.onAppBackground)
        } else {
            text.applyColors(text.textColors.defaultColor, colors.accent)
        }
        text.highlightColor = withAlpha(colors.accent, 0x50)
    }

    override fun getCallbacks() = callbacks
}
