/*
 * Lists products, one ProductViewHolder each, with an optional footer after the last one. When
 * hasFooter is set, the base item count grows by one, and getItemViewType gives that extra
 * position the footer type. Product clicks go straight to the callbacks, while impressions carry
 * the product's index and the RECOMMENDED source.
 */
package app.items.adapters

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.dravono.apps.feature.items.list.FooterHolder
import cp.Product
import cp.ProductListener
import cp.ProductSectionCallbacks
import cp.ProductSource
import cp.ProductViewHolder
import recycler.BaseAdapter

class ProductAdapter(
    private val callbacks: ProductCallbacks
) : BaseAdapter<Product, RecyclerView.ViewHolder>(), ProductListener {

    interface ProductCallbacks : ProductSectionCallbacks, FooterHolder.Callbacks

    private var hasFooter = false

    // The footer occupies the position right after the last product
    override fun getItemViewType(position: Int) = when {
        // Only the extra footer position can exceed the last product index, so with 3 products
        // position 3 is the footer. Every other position takes the base type, which
        // onCreateViewHolder accepts only as 0.
        position > items.size - 1 -> ITEM_TYPE_FOOTER
        else -> super.getItemViewType(position)
    }

    override fun getItemCount(): Int {
        return if (hasFooter) super.getItemCount() + 1 else super.getItemCount()
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is FooterHolder -> holder.bind(0, coloring)
            is ProductViewHolder -> holder.bind(items[position], coloring)
            else -> throw IllegalArgumentException("Unknown holder=$holder")
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder = when (viewType) {
        ITEM_TYPE_PRODUCT -> ProductViewHolder.create(parent, this)
        ITEM_TYPE_FOOTER -> FooterHolder.create(parent, callbacks)
        else -> throw IllegalArgumentException("Unknown viewType=$viewType")
    }

    override fun onProductClick(product: Product) {
        callbacks.onProductClick(product)
    }

    override fun onProductImpression(product: Product) {
        val displayIndex = items.indexOf(product)
        if (displayIndex < 0) return
        callbacks.onProductSelected(product, items, displayIndex, ProductSource.RECOMMENDED)
    }

    fun setFooterVisible(value: Boolean) {
        if (hasFooter == value) return
        hasFooter = value

        with(this) {
            if (value) {
                // This runs after hasFooter has changed, so itemCount already reflects the new
                // state. With 5 products, showing gives itemCount 6 and inserts at 5, and hiding
                // gives itemCount 5 and removes at 5.
                notifyItemInserted(itemCount - 1)
            } else {
                notifyItemRemoved(itemCount)
            }
        }
    }

    private companion object {
        private const val ITEM_TYPE_PRODUCT = 0
        private const val ITEM_TYPE_FOOTER = 1
    }
}
