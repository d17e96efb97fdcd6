/*
 * Wraps a text message whose layout root is the TextMessageTextView itself, so no child lookup is
 * needed.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.dravono.apps.R
import com.dravono.apps.feature.chat.chatroom.TextMessageTextView

/** The views of layout incoming_text: a text whose view is its bubble. */
class IncomingTextBinding private constructor(
    val root: TextMessageTextView,
    val text: TextMessageTextView,
) {
    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): IncomingTextBinding =
            bind(inflater.inflate(R.layout.incoming_text, parent, false).also { if (attachToParent) parent!!.addView(it) })

        /**
         * root and text are the same object. The cast throws if the layout's root is of another
         * type.
         */
        fun bind(view: View) = IncomingTextBinding(
            view as TextMessageTextView,
            view,
        )
    }
}
