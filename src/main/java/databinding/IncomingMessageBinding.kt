/*
 * Wraps the frame of a message from someone else. It holds the sender's name and avatar, a
 * messageContainer group, the message's time and reactions, and the spaces above and below.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.dravono.apps.R

/** The views of layout incoming_message: a message someone else sent, with its sender. */
class IncomingMessageBinding private constructor(
    val root: LinearLayout,
    val messageContainer: ViewGroup,
    val time: TextView,
    val reactions: TextView,
    val topSpace: View,
    val bottomSpace: View,
    val avatar: ImageView,
    val sender: TextView,
) {
    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): IncomingMessageBinding =
            bind(inflater.inflate(R.layout.incoming_message, parent, false).also { if (attachToParent) parent!!.addView(it) })

        /**
         * messageContainer is taken as any ViewGroup, so the layout may use any group type there.
         * Only root is cast, to LinearLayout, and any missing id throws.
         */
        fun bind(view: View) = IncomingMessageBinding(
            view as LinearLayout,
            view.findViewById(R.id.messageContainer)!!,
            view.findViewById(R.id.time)!!,
            view.findViewById(R.id.reactions)!!,
            view.findViewById(R.id.topSpace)!!,
            view.findViewById(R.id.bottomSpace)!!,
            view.findViewById(R.id.avatar)!!,
            view.findViewById(R.id.sender)!!,
        )
    }
}
