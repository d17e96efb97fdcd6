/*
 * A view holder that shows a carousel item's images as fixed-size squares in a horizontal
 * LinearLayout wrapped in a HorizontalScrollView.
 */
package adapters

import android.view.ViewGroup
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.LinearLayout
import coil3.load
import coloring.Coloring
import com.dravono.apps.core.ui.utils.dpToPx
import com.dravono.apps.feature.items.list.CarouselItem
import recycler.BaseViewHolder

/** A row of images that scrolls sideways. */
class CarouselHolder private constructor(private val row: LinearLayout) :
    BaseViewHolder<CarouselItem>(HorizontalScrollView(row.context).apply { addView(row) }) {

    override fun bind(item: CarouselItem, coloring: Coloring) {
        super.bind(item, coloring)
        // Holders are recycled, so the images of the previously bound item are removed first;
        // otherwise they would stay ahead of the new ones.
        row.removeAllViews()
        val size = row.context.dpToPx(120f)
        // Each URL gets one 120dp by 120dp ImageView loaded through coil. An empty list leaves an
        // empty row.
        item.imageUrls.forEach { url -> row.addView(ImageView(row.context).apply { load(url) }, size, size) }
    }

    companion object {
        fun create(parent: ViewGroup) = CarouselHolder(LinearLayout(parent.context))
    }
}
