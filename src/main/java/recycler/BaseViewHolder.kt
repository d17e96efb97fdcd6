package recycler

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import coloring.Coloring

/** A holder bound to one item in a [Coloring]; the last bound item and coloring stay readable. */
abstract class BaseViewHolder<T>(itemView: View) : RecyclerView.ViewHolder(itemView) {

    private var item: T? = null
    private var coloring: Coloring? = null

    fun boundItem(): T? = item

    fun coloring(): Coloring? = coloring

    open fun bind(item: T, coloring: Coloring) {
        this.item = item
        this.coloring = coloring
    }
}
