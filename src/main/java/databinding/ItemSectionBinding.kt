/*
 * Typed references to a list section: header text, icon, a see-all MaterialButton and a
 * RecyclerView of items. inflate builds it, and bind casts the root to LinearLayout and finds each
 * child by id.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dravono.apps.R
import com.google.android.material.button.MaterialButton

/** The views of layout item_section. */
class ItemSectionBinding private constructor(
    val root: LinearLayout,
    val headerText: TextView,
    val iconImage: ImageView,
    val seeAllButton: MaterialButton,
    val recyclerView: RecyclerView,
) {
    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): ItemSectionBinding =
            bind(inflater.inflate(R.layout.item_section, parent, false).also { if (attachToParent) parent!!.addView(it) })

        /**
         * All four children are required; if any id is absent, the non-null assertion throws a
         * NullPointerException during bind.
         */
        fun bind(view: View) = ItemSectionBinding(
            view as LinearLayout,
            view.findViewById(R.id.headerText)!!,
            view.findViewById(R.id.iconImage)!!,
            view.findViewById(R.id.seeAllButton)!!,
            view.findViewById(R.id.recyclerView)!!,
        )
    }
}
