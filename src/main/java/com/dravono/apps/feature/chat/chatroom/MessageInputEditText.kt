package com.dravono.apps.feature.chat.chatroom

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatEditText
import androidx.core.widget.doAfterTextChanged
import chatmodel.Mention
import chatmodel.Participant
import coloring.Coloring

/**
 * The message being written. Typing "@" and a name asks [Callbacks.onMentionSearch] for participants, and text with
 * no "@…" being typed (an emptied input too) tells [Callbacks.onParticipantsDismissed];
 * [addParticipant] puts one in as "@Name ", and [getTextMessage] gives the text with the mentions still in it.
 */
class MessageInputEditText @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : AppCompatEditText(context, attrs) {

    interface Callbacks {
        fun onMentionSearch(text: CharSequence, mentionSearch: CharSequence, mentionStartIndex: Int)
        /** No mention is being typed (any longer). */
        fun onParticipantsDismissed()
    }

    private var callbacks: Callbacks? = null
    private val mentions = mutableListOf<Pair<Participant, String>>()

    init {
        doAfterTextChanged { editable ->
            val text = editable?.toString() ?: return@doAfterTextChanged
            if (text.isEmpty()) mentions.clear()
            val cursor = selectionStart.takeIf { it >= 0 } ?: text.length
            val start = text.lastIndexOf('@', cursor - 1)
            if (start >= 0 && (start == 0 || text[start - 1].isWhitespace()) && text.substring(start + 1, cursor).none { it == '\n' }) {
                callbacks?.onMentionSearch(text, text.substring(start + 1, cursor), start)
            } else {
                callbacks?.onParticipantsDismissed()
            }
        }
    }

    fun setCallbacks(callbacks: Callbacks) {
        this.callbacks = callbacks
    }

    fun setColoring(coloring: Coloring) {
        highlightColor = coloring.accentColor
    }

    /** Replaces the "@…" being typed (or adds at the end) with the participant's name. */
    fun addParticipant(participant: Participant) {
        val current = text?.toString().orEmpty()
        val cursor = selectionStart.takeIf { it >= 0 } ?: current.length
        val at = current.lastIndexOf('@', cursor - 1).takeIf { it >= 0 && current.substring(it, cursor).none(Char::isWhitespace) } ?: cursor
        val label = "@${participant.name}"
        val next = current.substring(0, at) + "$label " + current.substring(cursor)
        mentions += participant to label
        setText(next)
        setSelection(at + label.length + 1)
    }

    /** The text as it will be sent, trimmed, and the mentions still found in it. */
    fun getTextMessage(): Pair<String, List<Mention>> {
        val message = text?.toString().orEmpty().trim()
        val found = mentions.mapNotNull { (participant, label) ->
            message.indexOf(label).takeIf { it >= 0 }?.let { Mention(participant, it, label.length) }
        }
        return message to found
    }
}
