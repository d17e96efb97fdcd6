/*
 * A RecyclerView holder for one chip. bind sets the chip's label and tints its background with the
 * accent colour. A tap passes the currently bound chip to Callbacks.
 */
package chat.video.ui

import android.view.ViewGroup
import coloring.Coloring
import com.dravono.apps.core.ui.utils.layoutInflater
import com.dravono.apps.core.ui.utils.toColorStateList
import com.dravono.apps.feature.chat.video.ChipItem
import databinding.ItemChipBinding
import recycler.BaseViewHolder

/** A chip in a grid of chips, in the screen's accent colour; a tap goes to the callbacks. */
class GridChipViewHolder private constructor(binding: ItemChipBinding, callbacks: Callbacks) : BaseViewHolder<ChipItem>(binding.root) {

    interface Callbacks {
        fun onChipClicked(item: ChipItem)
    }

    private val text = binding.text

    init {
        // The listener is set once and reads the bound item at tap time, so a recycled holder
        // reports its current chip. A tap before any bind calls nothing.
        text.setOnClickListener { boundItem()?.let(callbacks::onChipClicked) }
    }

    override fun bind(item: ChipItem, coloring: Coloring) {
        super.bind(item, coloring)
        text.text = item.label()
        // The tint is applied on every bind, so a colouring change takes effect on rebind.
        text.backgroundTintList = coloring.accentColor.toColorStateList()
    }

    companion object {
        /**
         * The binding is inflated without being attached; the RecyclerView adds the view itself.
         */
        fun create(parent: ViewGroup, callbacks: Callbacks) =
            GridChipViewHolder(ItemChipBinding.inflate(parent.layoutInflater, parent, false), callbacks)
    }
}
