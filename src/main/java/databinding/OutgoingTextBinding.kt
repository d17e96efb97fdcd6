/*
 * Wraps a text message whose root view is a TextMessageTextView; inflate builds it, and bind casts
 * that root.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.dravono.apps.R
import com.dravono.apps.feature.chat.chatroom.TextMessageTextView

/** The views of layout outgoing_text: a text whose view is its bubble. */
class OutgoingTextBinding private constructor(
    val root: TextMessageTextView,
    val text: TextMessageTextView,
) {
    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): OutgoingTextBinding =
            bind(inflater.inflate(R.layout.outgoing_text, parent, false).also { if (attachToParent) parent!!.addView(it) })

        /**
         * root and text are the same view instance, so the layout needs no child id, and a root of
         * another type throws.
         */
        fun bind(view: View) = OutgoingTextBinding(
            view as TextMessageTextView,
            view,
        )
    }
}
