/*
 * Binds ChipItem lists into GridChipViewHolder cells. Each holder gets the shared Callbacks at
 * creation, and on bind it gets the item at its position plus the adapter's coloring.
 */
package chat.video.ui

import android.view.ViewGroup
import com.dravono.apps.feature.chat.video.ChipItem
import recycler.BaseAdapter

class VideoTileAdapter(private val callbacks: GridChipViewHolder.Callbacks) : BaseAdapter<ChipItem, GridChipViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GridChipViewHolder {
        return GridChipViewHolder.create(parent, callbacks)
    }

    override fun onBindViewHolder(holder: GridChipViewHolder, position: Int) {
        holder.bind(items()[position], coloring())
    }
}
