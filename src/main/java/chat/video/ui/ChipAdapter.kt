/*
 * Adapts ChipItem lists into ChipViewHolder chips. Every holder shares one click listener, and
 * each bind passes the item at that position with the adapter's current coloring.
 */
package chat.video.ui

import android.view.ViewGroup
import com.dravono.apps.feature.chat.video.ChipItem
import recycler.BaseAdapter

class ChipAdapter(private val callbacks: ChipViewHolder.ChipClickListener) : BaseAdapter<ChipItem, ChipViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ChipViewHolder {
        return ChipViewHolder.create(parent, callbacks)
    }

    override fun onBindViewHolder(holder: ChipViewHolder, position: Int) {
        holder.bind(items()[position], coloring())
    }
}
