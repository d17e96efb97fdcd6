/*
 * Hosts a horizontal list of category cards that snaps to the start edge, as one section row of
 * the main list. The inner CategoryAdapter and the list setup are created once per holder in init.
 * Each bind only swaps in the row's categories and the current coloring, and hides the section's
 * header, icon and see-all button, which this row does not use. A tapped category is passed on to
 * Callbacks.onCategoryClick.
 */
package app.items.adapters

import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import bp.ProductCategory
import com.dravono.apps.core.ui.utils.context
import com.dravono.apps.core.ui.utils.dpToPx
import com.dravono.apps.core.ui.utils.layoutInflater
import com.dravono.apps.feature.items.list.CategoryRowItem
import coloring.Coloring
import com.github.rubensousa.gravitysnaphelper.GravitySnapHelper
import recycler.BaseViewHolder
import databinding.ItemSectionBinding

class CategoryRowHolder(
    private val binding: ItemSectionBinding,
    private val callbacks: Callbacks
) : BaseViewHolder<CategoryRowItem>(binding.root) {

    interface Callbacks {
        fun onCategoryClick(category: ProductCategory)
    }

    private val spacing = context.dpToPx(8f)
    private val adapter = CategoryAdapter { productCategory -> callbacks.onCategoryClick(productCategory) }
    private val snapHelper = GravitySnapHelper(Gravity.START)

    init {
        with(binding.recyclerView) {
            this.adapter = this@CategoryRowHolder.adapter
            // Equal 8 dp insets at the left and right edges of the scrolling list, with zero at
            // the top and bottom.
            setPadding(spacing, 0, spacing, 0)
            snapHelper.attachToRecyclerView(this)
            layoutManager = LinearLayoutManager(this@CategoryRowHolder.context, RecyclerView.HORIZONTAL, false)
        }
    }

    override fun bind(item: CategoryRowItem, coloring: Coloring) {
        super.bind(item, coloring)
        adapter.setItems(item.categories)
        adapter.setColoring(coloring)
        with(binding) {
            // SeeAllHolder shares this section layout and shows these views, so a recycled or
            // reused binding must hide them here explicitly.
            headerText.visibility = View.GONE
            iconImage.visibility = View.GONE
            seeAllButton.visibility = View.GONE
        }
    }

    companion object Factory {
        fun create(parent: ViewGroup, callbacks: Callbacks): CategoryRowHolder {
            return CategoryRowHolder(ItemSectionBinding.inflate(parent.layoutInflater, parent, false), callbacks)
        }
    }
}
