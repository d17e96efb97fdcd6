package adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.dravono.apps.R

/** A row standing in for an item that is still loading. */
interface LoadingHolder {
    fun bindLoading()
}

class LoadingViewHolder private constructor(parent: ViewGroup, compact: Boolean) :
    RecyclerView.ViewHolder(
        LayoutInflater.from(parent.context)
            .inflate(if (compact) R.layout.item_loading_compact else R.layout.item_loading, parent, false)
    ),
    LoadingHolder {

    override fun bindLoading() {
        itemView.alpha = 0.5f
    }

    companion object {
        /** In filter mode the rows are compact. */
        fun create(compact: Boolean, parent: ViewGroup) = LoadingViewHolder(parent, compact)
    }
}
