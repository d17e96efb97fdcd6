/*
 * Typed references to a sent message row: the container the content goes in, time, reactions, top
 * and bottom spacers, a DravonoLoader and error text for the sending state. inflate builds it, and
 * bind casts the root and finds each child by id.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.dravono.apps.R
import com.dravono.apps.core.ui.widget.DravonoLoader

/** The views of layout outgoing_message: a message of the signed-in user, with its sending state. */
class OutgoingMessageBinding private constructor(
    val root: LinearLayout,
    val messageContainer: ViewGroup,
    val time: TextView,
    val reactions: TextView,
    val topSpace: View,
    val bottomSpace: View,
    val loader: DravonoLoader,
    val errorText: TextView,
) {
    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): OutgoingMessageBinding =
            bind(inflater.inflate(R.layout.outgoing_message, parent, false).also { if (attachToParent) parent!!.addView(it) })

        /**
         * messageContainer is typed ViewGroup and the spacers View, so their ids accept any layout
         * or view of those kinds.
         */
        fun bind(view: View) = OutgoingMessageBinding(
            view as LinearLayout,
            view.findViewById(R.id.messageContainer)!!,
            view.findViewById(R.id.time)!!,
            view.findViewById(R.id.reactions)!!,
            view.findViewById(R.id.topSpace)!!,
            view.findViewById(R.id.bottomSpace)!!,
            view.findViewById(R.id.loader)!!,
            view.findViewById(R.id.errorText)!!,
        )
    }
}
