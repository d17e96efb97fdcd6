package adapters

import androidx.recyclerview.widget.RecyclerView

/** A [DiffListAdapter] fed by [submitList]; [isItemEnabled] tells which rows take part. */
abstract class BaseListAdapter<T : Any, VH : RecyclerView.ViewHolder> : DiffListAdapter<T, VH>() {

    val currentList: List<T> get() = items

    fun submitList(list: List<T>) {
        items = list
    }

    open fun isItemEnabled(position: Int): Boolean = isEnabled(position)
}
