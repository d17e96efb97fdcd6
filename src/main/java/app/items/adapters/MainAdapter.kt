/*
 * Renders the main list by mapping each IconPart subtype to a view type and a holder: loading and
 * placeholder rows, product rows, carousels, category rows and the recommended-products section.
 * The compactMode flag selects compact layouts for loading and product rows. When compactMode is
 * on, any row whose class is not in supportedItemTypes is disabled. Product holders report clicks
 * and impressions through ProductListener, and these go to the single Callbacks object, which also
 * serves the category-row and see-all holders.
 */
package app.items.adapters

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.dravono.apps.core.ui.utils.inflate
import com.dravono.apps.feature.items.list.CarouselItem
import com.dravono.apps.feature.items.list.CategoryRowItem
import com.dravono.apps.feature.items.list.IconPart
import com.dravono.apps.feature.items.list.LoadingItem
import com.dravono.apps.feature.items.list.PlaceholderItem
import com.dravono.apps.feature.items.list.ProductItem
import com.dravono.apps.feature.items.list.SeeAllItem
import cp.Product
import cp.ProductCompactHolder
import cp.ProductListener
import cp.ProductRowHolder
import cp.ProductSource
import cp.ProductViewHolder
import ro.LayoutRes
import adapters.EmptyHolder
import adapters.BaseListAdapter
import adapters.CarouselHolder
import adapters.ItemSelectionListener

class MainAdapter(
    private val callbacks: Callbacks,
    private val useSimpleCardLayout: Boolean = false
) : BaseListAdapter<IconPart, RecyclerView.ViewHolder>(), ProductListener, ItemSelectionListener {

     interface Callbacks :CategoryRowHolder.Callbacks, SeeAllHolder.Callbacks

    // Switches product rows and the loading row to their compact layouts
    var compactMode = false
        set(value) {
            // Existing holders were built for the old layout, so a real change rebinds the whole
            // list, and setting the same value again does nothing.
            if (field != value) {
                field = value
                notifyDataSetChanged()
            }
        }

    private val supportedItemTypes = listOf(
        PlaceholderItem::class.java,
        CarouselItem::class.java,
        SeeAllItem::class.java,
        CategoryRowItem::class.java
    )

    override fun areItemsTheSame(oldItem: IconPart, newItem: IconPart): Boolean {
        // Any two SeeAllItem entries count as the same item whatever their contents, and other
        // pairs use the base comparison.
        if (oldItem is SeeAllItem && newItem is SeeAllItem) return true
        return super.areItemsTheSame(oldItem, newItem)
    }

    override fun isItemEnabled(position: Int): Boolean {
        if (!compactMode) return true
        // The match is by exact class, so in compact mode loading and product rows are disabled,
        // while placeholder, carousel, see-all and category rows stay enabled.
        return supportedItemTypes.contains(items[position].javaClass)
    }

    override fun getItemViewType(position: Int): Int {
        // This when has no else branch, so a new IconPart subtype needs its own case here.
        return when (items[position]) {
            is LoadingItem -> if (compactMode) ITEM_TYPE_LOADING_COMPACT else ITEM_TYPE_LOADING
            is PlaceholderItem -> ITEM_TYPE_PLACEHOLDER
            is ProductItem -> if (compactMode) ITEM_TYPE_PRODUCT_COMPACT else ITEM_TYPE_PRODUCT
            is CarouselItem -> ITEM_TYPE_CAROUSEL
            is CategoryRowItem -> ITEM_TYPE_CATEGORY_ROW
            is SeeAllItem -> ITEM_TYPE_SEE_ALL
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder = when (viewType) {
        ITEM_TYPE_LOADING, ITEM_TYPE_LOADING_COMPACT -> {
            // The layout follows compactMode when the holder is created, which agrees with the
            // view type because getItemViewType derives both loading types from the same flag.
            val view = if (compactMode) parent.inflate(LayoutRes.item_loading_compact) else parent.inflate(LayoutRes.item_loading)
            EmptyHolder(view)
        }

        ITEM_TYPE_PLACEHOLDER -> EmptyHolder(parent.inflate(LayoutRes.item_placeholder))

        ITEM_TYPE_PRODUCT, ITEM_TYPE_PRODUCT_COMPACT -> {

            // useSimpleCardLayout takes precedence over compactMode, so with it set, even compact
            // product view types get a ProductViewHolder.
            if (useSimpleCardLayout) {
                ProductViewHolder.create(parent, this, useSimpleCardLayout)
            } else if (compactMode) {
                ProductCompactHolder.create(parent, this)
            } else {
                ProductRowHolder.create(parent, this)
            }
        }

        ITEM_TYPE_CAROUSEL -> CarouselHolder.create(parent)
        ITEM_TYPE_CATEGORY_ROW -> CategoryRowHolder.create(parent, callbacks)
        ITEM_TYPE_SEE_ALL -> SeeAllHolder.create(parent, callbacks)
        else -> throw IllegalArgumentException("Unsupported viewType=$viewType")
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (val item = items[position]) {
            is LoadingItem, PlaceholderItem -> (holder as EmptyHolder).bind()
            is ProductItem -> {
                // The product holder's class depends on the layout flags chosen at creation, so
                // binding dispatches on the holder rather than the item, and any other holder is
                // left unbound.
                when (holder) {
                    is ProductViewHolder -> holder.bind(item.product, coloring)
                    is ProductRowHolder -> holder.bind(item.product, coloring)
                    is ProductCompactHolder -> holder.bind(item.product, coloring)
                }
            }
            is CarouselItem -> (holder as CarouselHolder).bind(item, coloring)
            is CategoryRowItem -> (holder as CategoryRowHolder).bind(item, coloring)
            is SeeAllItem -> (holder as SeeAllHolder).bind(item, coloring)
        }
    }

    override fun onProductClick(product: Product) {
        callbacks.onProductClick(product)
    }

    override fun onProductImpression(product: Product) {
        // The index passed on counts only product rows. For items [carousel, A, see-all, B] the
        // list is [A, B] and B gets index 1, while a product not found is ignored.
        val productItems = items.filterIsInstance<ProductItem>().map(ProductItem::product)
        val displayIndex = productItems.indexOf(product)
        if (displayIndex < 0) return
        callbacks.onProductSelected(product, productItems, displayIndex, ProductSource.NORMAL)
    }

    private companion object {
        private const val ITEM_TYPE_PLACEHOLDER = -1
        private const val ITEM_TYPE_LOADING = -2
        private const val ITEM_TYPE_LOADING_COMPACT = -3
        private const val ITEM_TYPE_PRODUCT = 0
        private const val ITEM_TYPE_PRODUCT_COMPACT = 1
        private const val ITEM_TYPE_CATEGORY_ROW = 2
        private const val ITEM_TYPE_SEE_ALL = 3
        private const val ITEM_TYPE_CAROUSEL = Int.MAX_VALUE
    }
}
