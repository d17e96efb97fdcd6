/*
 * Wraps a category card: a FrameLayout with an icon, a color overlay view and a title, built from
 * its layout or from a view that is already inflated.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.dravono.apps.R

/** The views of layout item_category_card. */
class ItemCategoryCardBinding private constructor(
    val root: FrameLayout,
    val icon: ImageView,
    val colorOverlay: View,
    val titleText: TextView,
) {
    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): ItemCategoryCardBinding =
            bind(inflater.inflate(R.layout.item_category_card, parent, false).also { if (attachToParent) parent!!.addView(it) })

        /**
         * Unlike in the bubbles, root here is not reused as a child. Each of the three children is
         * looked up by id and must exist.
         */
        fun bind(view: View) = ItemCategoryCardBinding(
            view as FrameLayout,
            view.findViewById(R.id.icon)!!,
            view.findViewById(R.id.colorOverlay)!!,
            view.findViewById(R.id.titleText)!!,
        )
    }
}
