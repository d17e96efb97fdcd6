/*
 * Typed references to an exhibitor row's name, booth and bookmark views, as ExhibitorViewHolder
 * uses them; inflate builds the row, and bind casts the root and finds each child by id.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import com.dravono.apps.R

/** The views of layout item_exhibitor. */
class ItemExhibitorBinding private constructor(
    val root: LinearLayout,
    val nameText: TextView,
    val boothText: TextView,
    val bookmarkButton: ImageButton,
) {
    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): ItemExhibitorBinding =
            bind(inflater.inflate(R.layout.item_exhibitor, parent, false).also { if (attachToParent) parent!!.addView(it) })

        /**
         * Every lookup is asserted non-null, so a layout lacking one of these ids, or with a root
         * other than LinearLayout, fails here rather than later.
         */
        fun bind(view: View) = ItemExhibitorBinding(
            view as LinearLayout,
            view.findViewById(R.id.nameText)!!,
            view.findViewById(R.id.boothText)!!,
            view.findViewById(R.id.bookmarkButton)!!,
        )
    }
}
