/*
 * Holds the binding shared by all chat message rows. Subclasses pass in their bubble view and
 * callbacks, call super.bind first, then fill in their own content. bind sets the bubble tint,
 * corner radii, spacing and time label from the message's position in its group. It also sets
 * click handling, the extra views chosen by their SpecificViews subtype, and a reactions line
 * sorted by count. Every listener is set again on each bind, so clicks refer to the message
 * currently shown.
 */
package app.chat.messages

import android.graphics.drawable.GradientDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.transition.TransitionManager
import com.dravono.apps.core.common.CornerRadiiDp
import com.dravono.apps.core.common.normalize
import com.dravono.apps.core.ui.utils.context
import com.dravono.apps.core.ui.utils.dpToPx
import com.dravono.apps.core.ui.utils.resolveColor
import com.dravono.apps.core.ui.utils.toColorStateList
import chatmodel.Message
import chatmodel.MessageStatus
import chatmodel.Reaction
import coloring.MessageColoring
import coloring.accent
import coloring.onAppBackground
import dateformat.DateFormatter
import dateformat.DateStyle
import colorutils.ColorMixer
import placeholders.AvatarDrawables
import recycler.BaseViewHolder
import imageloading.load
import theme.ThemeColors

abstract class MessageViewHolder<MESSAGE : Message>(
    private val bubble: View,
    private val tintBubble: Boolean = true,
    private val baseMessageViews: BaseMessageViews,
) : BaseViewHolder<MESSAGE>(baseMessageViews.root) {

    interface MessageCallbacks {
        fun onResendClicked(message: Message)
        fun onSenderClicked(message: Message)
        fun onMessageLongClick(message: Message, view: View): Boolean
    }

    private val timeView: TextView = baseMessageViews.timeText
    private val reactionsView: TextView = baseMessageViews.reactionText
    private val cornerRadiiCalculator = MessagePaddings()
    private val timeFormatter: DateFormatter = createTimeFormatter()

    protected abstract fun getCallbacks(): MessageCallbacks

    /**
     * On a bubble tap, a failed message is resent. A message at the end of its group already shows
     * its time, so nothing happens. Any other message shows or hides its time with an animated
     * layout change. The row must be attached, since its parent is cast to ViewGroup.
     */
    open protected fun handleClick(message: MESSAGE) {
        if (message.status == MessageStatus.SENDING_ERROR) {
            getCallbacks().onResendClicked(message)
        } else if (message.position.isFooterVisible) {
            return
        } else {
            // Toggle the time label with an animation
            TransitionManager.beginDelayedTransition(itemView.parent as ViewGroup)
            timeView.visibility = if (timeView.visibility == View.VISIBLE) View.GONE else View.VISIBLE
        }
    }

    protected fun handleLongClick(message: MESSAGE): Boolean {
        return getCallbacks().onMessageLongClick(message, itemView)
    }

    /**
     * Has an effect only when the bubble's background is a GradientDrawable. mutate() keeps the
     * new radii from spreading to other views that share the same drawable. Each dp radius is
     * converted to pixels in the order the radii list gives.
     */
    protected open fun applyCornerRadii(
        message: MESSAGE,
        cornersRadiusInDp: CornerRadiiDp
    ) {
        // Try to set the corner radius of the message
        val gradientDrawable = bubble.background?.mutate() as? GradientDrawable
        gradientDrawable?.run {
            val cornerRadiiInPx = cornersRadiusInDp.radii.map { context.dpToPx(it).toFloat() }
            setCornerRadii(cornerRadiiInPx.toFloatArray())
        }
    }

    override fun bind(message: MESSAGE, colors: MessageColoring) {
        super.bind(message, colors)
        if (!message.status.isIncoming && tintBubble) {
            bubble.backgroundTintList = toColorStateList(colors.onAppBackground)
        }
        applyCornerRadii(message, cornerRadiiCalculator.getPadding(message.status.isIncoming, message.position))

        baseMessageViews.topSpace.visibility = if (message.position.isHeaderVisible) View.VISIBLE else View.GONE
        baseMessageViews.bottomSpace.visibility = if (message.position.isFooterVisible) View.VISIBLE else View.GONE
        // By default the time shows only on the last message of a group, and never on a failed
        // one.
        timeView.visibility = if (!message.position.isFooterVisible || message.status == MessageStatus.SENDING_ERROR) View.GONE else View.VISIBLE
        timeView.text = timeFormatter.format(message.time, DateStyle.TIME_ONLY)

        bubble.setOnClickListener { handleClick(message) }
        bubble.setOnLongClickListener { handleLongClick(message) }

        when (val specificViews = baseMessageViews.specificViews) {
            is AvatarSenderViews -> specificViews.run {
                senderText.visibility = if (message.position.isHeaderVisible) View.VISIBLE else View.GONE
                senderText.text = message.sender.name
                // INVISIBLE rather than GONE keeps the avatar's space, so bubbles in the same
                // group stay lined up.
                avatarImage.visibility = if (message.position.isFooterVisible) View.VISIBLE else View.INVISIBLE
                avatarImage.setOnClickListener { getCallbacks().onSenderClicked(message) }
                avatarImage.load(message.sender.avatarUrl, AvatarDrawables.PLACEHOLDER)
            }
            is LoaderErrorViews -> specificViews.run {
                loader.visibility = if (message.status == MessageStatus.SENDING) View.VISIBLE else View.GONE
                loader.indeterminateTintList = toColorStateList(colors.accent)
                errorText.visibility = if (message.status == MessageStatus.SENDING_ERROR) View.VISIBLE else View.GONE
                errorText.setOnClickListener { getCallbacks().onResendClicked(message) }
            }
        }

        reactionsView.run {
            visibility = if (message.reactions.isEmpty()) View.GONE else View.VISIBLE
            // Example: reactions with counts 2 and 5 give the count-5 emoji and 5, a space, then
            // the count-2 emoji and 2 with a trailing space. The result then goes through
            // normalize.
            text = message.reactions.asSequence().sortedWith(ReactionComparator()).fold(StringBuilder()) { acc, r ->
                acc
                    .append(r.emoji)
                    .append(r.count)
                    .append(' ')
            }.toString().normalize()
            // Resetting the tint to null when there is no highlight matters because the holder is
            // reused for other messages.
            backgroundTintList =
                if (message.highlight != null) toColorStateList(
                    ColorMixer.mix(
                        resolveColor(this@MessageViewHolder.context, ThemeColors.SUBTLE),
                        colors.accent,
                        0.18f
                    )
                ) else null
        }
    }

    // Sorts reactions by count, highest first
    class ReactionComparator : Comparator<Reaction> {
        override fun compare(first: Reaction, second: Reaction): Int {
            // The arguments are swapped so larger counts sort first. Equal counts compare as 0 and
            // keep their order, since sortedWith is stable.
            return compareValues(second.count, first.count)
        }
    }
}
