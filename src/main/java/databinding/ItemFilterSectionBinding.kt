/*
 * Typed references to a filter section, a header text above a RecyclerView; inflate builds the
 * layout, and bind casts the root and finds both children by id.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dravono.apps.R

/** The views of layout item_filter_section. */
class ItemFilterSectionBinding private constructor(
    val root: LinearLayout,
    val headerText: TextView,
    val recyclerView: RecyclerView,
) {
    companion object {
        /**
         * Passing false to the inflater keeps parent's layout params and leaves the add to the
         * attachToParent branch, which needs a non-null parent.
         */
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): ItemFilterSectionBinding =
            bind(inflater.inflate(R.layout.item_filter_section, parent, false).also { if (attachToParent) parent!!.addView(it) })

        fun bind(view: View) = ItemFilterSectionBinding(
            view as LinearLayout,
            view.findViewById(R.id.headerText)!!,
            view.findViewById(R.id.recyclerView)!!,
        )
    }
}
