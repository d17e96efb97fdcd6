/*
 * Shows a horizontal strip of recommended products under a visible header, snapping to the start
 * edge, with an optional see-all button and a matching footer in the strip. Its ProductAdapter is
 * built once per holder and receives the same callbacks. Each bind replaces the products, the
 * footer state and the coloring, tints the button with the accent colour and wires it to
 * Callbacks.onSeeAll.
 */
package app.items.adapters

import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.dravono.apps.core.ui.utils.applyColoring
import com.dravono.apps.core.ui.utils.context
import com.dravono.apps.core.ui.utils.dpToPx
import com.dravono.apps.core.ui.utils.layoutInflater
import com.dravono.apps.feature.items.list.SeeAllItem
import coloring.Coloring
import com.github.rubensousa.gravitysnaphelper.GravitySnapHelper
import resources.CommonStrings
import recycler.BaseViewHolder
import databinding.ItemSectionBinding

/**
 * The constructor is private, so instances come only from Factory.create, which inflates the
 * section layout.
 */
class SeeAllHolder private constructor(
    private val binding: ItemSectionBinding,
    private val callbacks: Callbacks
) : BaseViewHolder<SeeAllItem>(binding.root) {

    interface Callbacks : ProductAdapter.ProductCallbacks

    private var item: SeeAllItem? = null

    private val adapter = ProductAdapter(callbacks)

    private val spacing = context.dpToPx(8f)

    private val snapHelper = GravitySnapHelper(Gravity.START)

    init {
        with(binding.recyclerView) {
            this.adapter = this@SeeAllHolder.adapter
            layoutManager = LinearLayoutManager(this@SeeAllHolder.context, RecyclerView.HORIZONTAL, false)
            setPadding(spacing, 0, spacing, 0)
            snapHelper.attachToRecyclerView(this)
            (itemAnimator as? SimpleItemAnimator)?.supportsChangeAnimations = false
        }
    }

    override fun bind(item: SeeAllItem, coloring: Coloring) {
        super.bind(item, coloring)
        this.item = item
        // Items are set before the footer because setFooterVisible computes its notification
        // position from itemCount, and that count must already include the new products.
        adapter.setItems(item.products)
        adapter.setFooterVisible(item.showSeeAll)
        adapter.setColoring(coloring)
        with(binding) {
            headerText.visibility = View.VISIBLE
            headerText.setText(CommonStrings.recommended_products)
            // The button and the strip's footer are both driven by showSeeAll, so they appear and
            // disappear together.
            seeAllButton.visibility = if (item.showSeeAll) View.VISIBLE else View.GONE
            seeAllButton.applyColoring(coloring.accentColor)
            seeAllButton.setOnClickListener { callbacks.onSeeAll() }
        }
    }

    companion object Factory {
        fun create(parent: ViewGroup, callbacks: Callbacks): SeeAllHolder {
            return SeeAllHolder(
                binding = ItemSectionBinding.inflate(parent.layoutInflater, parent, false),
                callbacks = callbacks
            )
        }
    }
}
