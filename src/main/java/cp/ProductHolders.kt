package cp

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.isVisible
import coil3.load
import coloring.Coloring
import com.dravono.apps.R
import com.dravono.apps.core.ui.utils.inflate
import recycler.BaseViewHolder

/** A product's name, price and image; a tap goes to the listener, and each bind counts as the product shown. */
abstract class ProductHolder(view: View, private val listener: ProductListener) : BaseViewHolder<Product>(view) {
    private val nameText = view.findViewById<TextView>(R.id.nameText)!!
    private val priceText = view.findViewById<TextView>(R.id.priceText)!!
    private val image: ImageView? = view.findViewById<ImageView?>(R.id.image)

    override fun bind(item: Product, coloring: Coloring) {
        super.bind(item, coloring)
        nameText.text = item.name
        priceText.text = item.price
        priceText.isVisible = item.price != null
        priceText.setTextColor(coloring.accentColor)
        image?.load(item.imageUrl)
        itemView.setOnClickListener { listener.onProductClick(item) }
        listener.onProductImpression(item)
    }
}

/** A product card (in the recommended row, or the simple card layout of the main list). */
class ProductViewHolder private constructor(view: View, listener: ProductListener) : ProductHolder(view, listener) {
    companion object {
        fun create(parent: ViewGroup, listener: ProductListener, useSimpleCardLayout: Boolean = false) =
            ProductViewHolder(parent.inflate(if (useSimpleCardLayout) R.layout.item_product_row else R.layout.item_product_card), listener)
    }
}

/** A product as a row of the main list. */
class ProductRowHolder private constructor(view: View, listener: ProductListener) : ProductHolder(view, listener) {
    companion object {
        fun create(parent: ViewGroup, listener: ProductListener) = ProductRowHolder(parent.inflate(R.layout.item_product_row), listener)
    }
}

/** A product as a compact row, without its image. */
class ProductCompactHolder private constructor(view: View, listener: ProductListener) : ProductHolder(view, listener) {
    companion object {
        fun create(parent: ViewGroup, listener: ProductListener) = ProductCompactHolder(parent.inflate(R.layout.item_product_compact), listener)
    }
}
