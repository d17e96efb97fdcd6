/*
 * Typed references to a chat participant row's avatar, name and role views: inflate builds the
 * row, and bind casts its root and finds each child by id.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.dravono.apps.R

/** The views of layout item_chat_participant: a participant of a chat. */
class ItemChatParticipantBinding private constructor(
    val root: LinearLayout,
    val avatar: ImageView,
    val name: TextView,
    val role: TextView,
) {
    companion object {
        /**
         * Inflates without attaching, so the row still gets layout params from parent, then adds
         * it only on request; attachToParent true with a null parent throws.
         */
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): ItemChatParticipantBinding =
            bind(inflater.inflate(R.layout.item_chat_participant, parent, false).also { if (attachToParent) parent!!.addView(it) })

        fun bind(view: View) = ItemChatParticipantBinding(
            view as LinearLayout,
            view.findViewById(R.id.avatar)!!,
            view.findViewById(R.id.name)!!,
            view.findViewById(R.id.role)!!,
        )
    }
}
