package recycler

import android.annotation.SuppressLint
import androidx.recyclerview.widget.RecyclerView
import coloring.Coloring

/** An adapter over a list of items drawn in one [Coloring]; setting either redraws the list. */
abstract class BaseAdapter<T, VH : RecyclerView.ViewHolder> : RecyclerView.Adapter<VH>() {

    private var itemList: List<T> = emptyList()
    private var currentColoring = Coloring(0xFF3F51B5.toInt())

    val items: List<T> get() = itemList
    val coloring: Coloring get() = currentColoring

    fun items(): List<T> = itemList

    fun coloring(): Coloring = currentColoring

    @SuppressLint("NotifyDataSetChanged")
    fun setItems(items: List<T>) {
        itemList = items
        notifyDataSetChanged()
    }

    /** Replaces the item at [position] and binds its row again in place; the other rows stay as they are. */
    fun setItem(position: Int, item: T) {
        itemList = itemList.toMutableList().also { it[position] = item }
        notifyItemChanged(position, item)
    }

    @SuppressLint("NotifyDataSetChanged")
    fun setColoring(coloring: Coloring) {
        currentColoring = coloring
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = itemList.size
}
