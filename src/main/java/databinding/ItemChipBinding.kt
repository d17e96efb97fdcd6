/*
 * Typed references to a chip: inflate builds the layout and hands it to bind, which casts the root
 * to FrameLayout and finds the text view by id.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import com.dravono.apps.R

/** The views of layout item_chip: a chip of a call. */
class ItemChipBinding private constructor(
    val root: FrameLayout,
    val text: TextView,
) {
    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): ItemChipBinding =
            bind(inflater.inflate(R.layout.item_chip, parent, false).also { if (attachToParent) parent!!.addView(it) })

        /**
         * A layout without the text id throws as soon as it is bound.
         */
        fun bind(view: View) = ItemChipBinding(
            view as FrameLayout,
            view.findViewById(R.id.text)!!,
        )
    }
}
