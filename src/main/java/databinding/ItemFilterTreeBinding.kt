/*
 * Typed references to a filter tree row: a TriStateCheckBox, title, description and collapse icon.
 * inflate builds the row, and bind casts the root and looks up each child by id.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import app.tree.filter.TriStateCheckBox
import com.dravono.apps.R

/** The views of layout item_filter_tree. */
class ItemFilterTreeBinding private constructor(
    val root: LinearLayout,
    val checkbox: TriStateCheckBox,
    val titleText: TextView,
    val descriptionText: TextView,
    val collapseButton: ImageView,
) {
    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): ItemFilterTreeBinding =
            bind(inflater.inflate(R.layout.item_filter_tree, parent, false).also { if (attachToParent) parent!!.addView(it) })

        /**
         * The generic findViewById takes each type from the constructor parameter, so the checkbox
         * id must resolve to a TriStateCheckBox or building the binding throws a
         * ClassCastException.
         */
        fun bind(view: View) = ItemFilterTreeBinding(
            view as LinearLayout,
            view.findViewById(R.id.checkbox)!!,
            view.findViewById(R.id.titleText)!!,
            view.findViewById(R.id.descriptionText)!!,
            view.findViewById(R.id.collapseButton)!!,
        )
    }
}
