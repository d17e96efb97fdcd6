/*
 * Keeps a message's raw text and mentions in fields and rebuilds one spanned string from them
 * whenever the message or the colours change, so setMessage and applyColors may be called in
 * either order. Each mention gets a colour, a bold and a click span over the same range.
 */
package com.dravono.apps.feature.chat.chatroom

import android.content.Context
import android.graphics.Typeface
import android.text.SpannableString
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.util.AttributeSet
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import chatmodel.Mention
import chatmodel.PollMessage
import chatmodel.TextMessage

/** A message's text with its mentions highlighted in the accent colour; a tapped mention goes to the listener. */
class TextMessageTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : AppCompatTextView(context, attrs) {

    fun interface MentionClickedListener {
        fun onMentionClicked(mention: Mention)
    }

    private var listener: MentionClickedListener? = null
    private var text: String = ""
    private var mentions: List<Mention> = emptyList()
    /**
     * Both colours start as the view's current text colour, so until applyColors runs mentions
     * differ from the rest only by being bold.
     */
    private var textColor: Int = currentTextColor
    private var mentionColor: Int = currentTextColor

    fun setOnMentionClickedListener(listener: MentionClickedListener) {
        this.listener = listener
    }

    fun setMessage(message: TextMessage) = setMessage(message.text, message.mentions)

    fun setMessage(message: PollMessage) = setMessage(message.text, message.mentions)

    private fun setMessage(text: String, mentions: List<Mention>) {
        this.text = text
        // Drops mentions whose range leaves the text, so setSpan never gets bad bounds; with text
        // of length 5, start 2 length 3 (end 5) stays, start 3 length 3 (end 6) goes, and so does
        // any negative start.
        this.mentions = mentions.filter { it.start >= 0 && it.start + it.length <= text.length }
        render()
    }

    /** Mentions are drawn bold and tappable. */
    fun applyStyle() {
        // Without a link movement method the click spans are drawn but taps never reach onClick.
        movementMethod = LinkMovementMethod.getInstance()
    }

    fun applyColors(textColor: Int, mentionColor: Int) {
        this.textColor = textColor
        this.mentionColor = mentionColor
        render()
    }

    private fun render() {
        val spannable = SpannableString(text)
        mentions.forEach { mention ->
            val end = mention.start + mention.length
            spannable.setSpan(ForegroundColorSpan(mentionColor), mention.start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            spannable.setSpan(StyleSpan(Typeface.BOLD), mention.start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            spannable.setSpan(object : ClickableSpan() {
                override fun onClick(widget: View) {
                    // Each span captures its own mention, and the listener field is read at tap
                    // time, so a listener set after rendering still receives the tapped mention.
                    listener?.onMentionClicked(mention)
                }
            }, mention.start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        setTextColor(textColor)
        setText(spannable)
    }
}
