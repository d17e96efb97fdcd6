/*
 * Typed references to a call participant list item: an audio highlight, a round CircleImageView,
 * the name and the initials. inflate builds it, and bind casts the root and finds each child by
 * id.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import com.dravono.apps.R
import de.hdodenhof.circleimageview.CircleImageView

/** The views of layout item_participant: a participant of a call in a list. */
class ItemParticipantBinding private constructor(
    val root: FrameLayout,
    val audioHighlight: View,
    val image: CircleImageView,
    val name: TextView,
    val initials: TextView,
) {
    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): ItemParticipantBinding =
            bind(inflater.inflate(R.layout.item_participant, parent, false).also { if (attachToParent) parent!!.addView(it) })

        /**
         * audioHighlight is typed only as View, so any view with that id is accepted; the other
         * lookups also check the concrete type.
         */
        fun bind(view: View) = ItemParticipantBinding(
            view as FrameLayout,
            view.findViewById(R.id.audioHighlight)!!,
            view.findViewById(R.id.image)!!,
            view.findViewById(R.id.name)!!,
            view.findViewById(R.id.initials)!!,
        )
    }
}
