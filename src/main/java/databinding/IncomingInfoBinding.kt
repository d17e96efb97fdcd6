/*
 * Gives typed access to a notice bubble's icon, title, text and vote button, built either by
 * inflating its layout or from a view that is already inflated.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.dravono.apps.R

/** The views of layout incoming_info: a notice bubble. */
class IncomingInfoBinding private constructor(
    val root: LinearLayout,
    val bubble: LinearLayout,
    val icon: ImageView,
    val title: TextView,
    val text: TextView,
    val voteButton: Button,
) {
    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): IncomingInfoBinding =
            bind(inflater.inflate(R.layout.incoming_info, parent, false).also { if (attachToParent) parent!!.addView(it) })

        /**
         * The root LinearLayout is also the bubble, so a change made through bubble applies to the
         * whole row. A missing id or another root type throws.
         */
        fun bind(view: View) = IncomingInfoBinding(
            view as LinearLayout,
            view,
            view.findViewById(R.id.icon)!!,
            view.findViewById(R.id.title)!!,
            view.findViewById(R.id.text)!!,
            view.findViewById(R.id.voteButton)!!,
        )
    }
}
