/*
 * Builds the dialog's view in code from its arguments. newInstance stores the menu resource id,
 * the emojis the user already reacted with and a poll flag, and onCreateView reads them back to
 * lay out one toggle per reaction and one text row per visible menu entry. The callbacks and the
 * listener live only in fields, not in the arguments, so they must be set again whenever the
 * dialog is recreated. A reaction toggle or an entry tap both dismiss the dialog, and the
 * dismissal itself reports onMessageMenuDismissed.
 */
package com.dravono.apps.feature.chat.chatroom

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.ToggleButton
import androidx.appcompat.widget.PopupMenu
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import chatmenu.ChatMenu
import chatmenu.ChatMenuItem
import chatmodel.Reaction

/**
 * What can be done with a long-pressed message: a row of reactions to toggle (the user's own are checked) and the
 * entries of a menu resource that the listener lets show.
 */
class MessageActionsDialog : DialogFragment() {

    interface Callbacks {
        fun onMessageMenuDismissed()
        fun onReactionToggled(emojiName: String, isChecked: Boolean)
    }

    private var callbacks: Callbacks? = null
    private var listener: ChatMenu.Listener? = null

    fun setCallbacks(callbacks: Callbacks) {
        this.callbacks = callbacks
    }

    fun setListener(listener: ChatMenu.Listener) {
        this.listener = listener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = inflater.context
        val root = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL; setPadding(24, 24, 24, 24) }
        // orEmpty covers arguments without the list, in which case no toggle starts checked.
        val mine = requireArguments().getStringArrayList(ARG_MINE).orEmpty()
        val reactions = LinearLayout(context)
        REACTIONS.forEach { emoji ->
            reactions.addView(ToggleButton(context).apply {
                textOn = emoji; textOff = emoji; isChecked = emoji in mine
                // The listener is attached after isChecked is set, so the initial state fires
                // nothing; only the user's toggle sends the new state and then closes the dialog.
                setOnCheckedChangeListener { _, checked ->
                    callbacks?.onReactionToggled(emoji, checked)
                    dismiss()
                }
            })
        }
        // For a poll the reaction row is built but never added, so no toggle shows.
        if (!requireArguments().getBoolean(ARG_IS_POLL)) root.addView(reactions)
        // The PopupMenu is never shown; it only provides a Menu that the resource is inflated
        // into.
        val menu = PopupMenu(context, root).menu
        activity?.menuInflater?.inflate(requireArguments().getInt(ARG_MENU), menu)
        for (index in 0 until menu.size()) {
            val item = ChatMenuItem(menu.getItem(index).itemId, menu.getItem(index).title ?: "")
            // Only an explicit false hides an entry: with no listener set, null == false is false,
            // so every entry shows.
            if (listener?.isMenuItemVisible(item) == false) continue
            root.addView(TextView(context).apply {
                id = item.id
                text = item.title
                setPadding(16, 24, 16, 24)
                setOnClickListener {
                    listener?.onMenuItemClicked(item)
                    dismiss()
                }
            })
        }
        return root
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Runs for every way the dialog closes, including the dismiss calls after a toggle or an
        // entry click.
        callbacks?.onMessageMenuDismissed()
    }

    companion object {
        private const val ARG_MENU = "menu"
        private const val ARG_MINE = "mine"
        private const val ARG_IS_POLL = "isPoll"
        val REACTIONS = listOf("\uD83D\uDC4D", "\u2764\uFE0F", "\uD83D\uDE02", "\uD83D\uDE2E")

        /** [reactions] are the message's; the ones the user put are checked. A poll takes no reactions. */
        fun newInstance(menuRes: Int, reactions: List<Reaction>, isPoll: Boolean) = MessageActionsDialog().apply {
            // Only emojis of reactions marked isMine are stored; e.g. reactions [A mine, B not]
            // store [A], so only A's toggle starts checked, and only if A is one of REACTIONS.
            arguments = bundleOf(
                ARG_MENU to menuRes,
                ARG_MINE to ArrayList(reactions.filter { it.isMine }.map { it.emoji }),
                ARG_IS_POLL to isPoll,
            )
        }
    }
}
