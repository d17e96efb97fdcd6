/*
 * Wraps a plain text bubble: a FrameLayout root that is also the bubble, holding one text view.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import com.dravono.apps.R

/** The views of layout incoming_text_bubble: a plain text bubble. */
class IncomingTextBubbleBinding private constructor(
    val root: FrameLayout,
    val bubble: FrameLayout,
    val text: TextView,
) {
    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): IncomingTextBubbleBinding =
            bind(inflater.inflate(R.layout.incoming_text_bubble, parent, false).also { if (attachToParent) parent!!.addView(it) })

        /**
         * root and bubble are one FrameLayout, so a change made through either shows on both. Only
         * text is looked up, and a missing text view throws.
         */
        fun bind(view: View) = IncomingTextBubbleBinding(
            view as FrameLayout,
            view,
            view.findViewById(R.id.text)!!,
        )
    }
}
