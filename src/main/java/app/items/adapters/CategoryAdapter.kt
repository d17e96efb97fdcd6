/*
 * Shows product categories as cards, each with a title, a remote icon and a tinted colour overlay,
 * and reports the tapped card's category through the constructor lambda. The base adapter supplies
 * items and coloring, and onBindViewHolder passes the item at that position and the current
 * coloring to the holder.
 */
package app.items.adapters

import android.view.ViewGroup
import bp.ProductCategory
import coil3.load
import com.dravono.apps.core.ui.utils.layoutInflater
import com.dravono.apps.core.ui.utils.withAlpha
import coloring.Coloring
import recycler.BaseAdapter
import recycler.BaseViewHolder
import databinding.ItemCategoryCardBinding

class CategoryAdapter(
    private val onCategorySelected: (ProductCategory) -> Unit
) : BaseAdapter<ProductCategory, CategoryAdapter.CategoryViewHolder>() {

    inner class CategoryViewHolder(
        private val binding: ItemCategoryCardBinding,
    ) : BaseViewHolder<ProductCategory>(binding.root) {

        override fun bind(item: ProductCategory, coloring: Coloring) {
            super.bind(item, coloring)
            binding.titleText.text = item.title
            binding.icon.load(item.iconUrl)
            // Category colour drawn as a partly transparent overlay
            binding.colorOverlay.setBackgroundColor(item.color.withAlpha(164))
            // The listener is replaced on every bind, so a recycled card reports the category it
            // was last bound to, not an earlier one.
            itemView.setOnClickListener {
                onCategorySelected(item)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CategoryViewHolder {
        val binding = ItemCategoryCardBinding.inflate(parent.layoutInflater, parent, false)
        return CategoryViewHolder(binding)
    }

    override fun onBindViewHolder(holder: CategoryViewHolder, position: Int) {
        holder.bind(items[position], coloring)
    }
}
