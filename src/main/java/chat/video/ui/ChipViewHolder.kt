/*
 * Shows one ChipItem as a square text chip sized from its parent, and forwards taps on the text to
 * a ChipClickListener. create inflates and sizes the view, and bind sets the label and one of two
 * tints. A click looks up the item bound at that moment, so a recycled holder reports what it
 * currently shows.
 */
package chat.video.ui

import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import com.dravono.apps.core.ui.utils.layoutInflater
import com.dravono.apps.core.ui.utils.toColorStateList
import com.dravono.apps.feature.chat.video.AlternateChipItem
import com.dravono.apps.feature.chat.video.ChipItem
import databinding.ItemChipBinding
import recycler.BaseViewHolder
import coloring.Coloring

class ChipViewHolder private constructor(binding: ItemChipBinding, callbacks: ChipClickListener) : BaseViewHolder<ChipItem>(binding.root) {

    private val text = binding.text
    private val defaultTint = Color.parseColor("#1f5103").toColorStateList()
    private val  highlightTint = Color.parseColor("#303030").toColorStateList()

    init {
        text.setOnClickListener {
            onTextClicked(callbacks, this, it)
        }
    }

    override fun bind(item: ChipItem, coloring: Coloring) {
        super.bind(item, coloring)

        text.text = item.label()
        // AlternateChipItem instances get the highlight tint, and every other ChipItem gets the
        // default one.
        text.backgroundTintList = if (item is AlternateChipItem) highlightTint else defaultTint
    }

    interface ChipClickListener {
        fun onItemClicked(item: ChipItem)
    }

    companion object {
        fun create(parent: ViewGroup, callbacks: ChipClickListener): ChipViewHolder {
            // Eight chips fit across the parent, so an 800 px wide parent gives chips of 100 by
            // 100 px.
            val size = parent.width / 8
            val binding = ItemChipBinding.inflate(parent.layoutInflater, parent, false)

            binding.root.layoutParams = binding.root.layoutParams.also {
                it.width = size
                it.height = size
            }

            return ChipViewHolder(binding, callbacks)
        }

        private fun onTextClicked(callbacks: ChipClickListener, holder: ChipViewHolder, view: View?) {
            // When boundItem() returns null, the listener is not called.
            holder.boundItem()?.let(callbacks::onItemClicked)
        }
    }
}
