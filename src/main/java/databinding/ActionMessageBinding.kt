/*
 * Builds the typed views of an action message bubble from its layout, either by inflating it or by
 * finding them in a view that is already inflated.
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

/** The views of layout action_message: a bubble with an action (join a call). */
class ActionMessageBinding private constructor(
    val root: LinearLayout,
    val bubble: LinearLayout,
    val icon: ImageView,
    val title: TextView,
    val actionButton: Button,
) {
    companion object {
        /**
         * Inflates without attaching, so the parent only supplies layout params, then adds the
         * view itself when asked. With attachToParent true, a null parent throws.
         */
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): ActionMessageBinding =
            bind(inflater.inflate(R.layout.action_message, parent, false).also { if (attachToParent) parent!!.addView(it) })

        fun bind(view: View) = ActionMessageBinding(
            view as LinearLayout,
            view,
            view.findViewById(R.id.icon)!!,
            view.findViewById(R.id.title)!!,
            view.findViewById(R.id.actionButton)!!,
        )
    }
}
