/*
 * A RecyclerView adapter that keeps its rows in a list. Assigning a new list diffs it against the
 * old one and dispatches the changes. It also holds a bookmark switch and a colouring for
 * subclasses to read when they bind.
 */
package adapters

import android.annotation.SuppressLint
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import coloring.Coloring

/**
 * An adapter over a list of items: [items] set a new list, and DiffUtil with [areItemsTheSame] and
 * [areContentsTheSame] tells the RecyclerView what changed.
 */
abstract class DiffListAdapter<T : Any, VH : RecyclerView.ViewHolder> : RecyclerView.Adapter<VH>() {

    var items: List<T> = emptyList()
        set(value) {
            // The old list is captured so the callback compares old against new after the field
            // has already changed. For example, old [A, B] and new [A, C], with B and C not the
            // same item, dispatch one removal and one insertion.
            val old = field
            field = value
            // calculateDiff runs synchronously on the calling thread, so large lists cost time on
            // that thread.
            DiffUtil.calculateDiff(object : DiffUtil.Callback() {
                override fun getOldListSize() = old.size
                override fun getNewListSize() = value.size
                override fun areItemsTheSame(o: Int, n: Int) = this@DiffListAdapter.areItemsTheSame(old[o], value[n])
                override fun areContentsTheSame(o: Int, n: Int) = this@DiffListAdapter.areContentsTheSame(old[o], value[n])
            }).dispatchUpdatesTo(this)
        }

    var isBookmarkEnabled: Boolean = true
        @SuppressLint("NotifyDataSetChanged")
        set(value) {
            // Toggling the flag rebinds every row, and the lint check for notifyDataSetChanged is
            // suppressed for this reason. Setting the same value does nothing.
            if (field != value) {
                field = value
                notifyDataSetChanged()
            }
        }

    /**
     * Unlike the flag, setting this does not trigger a rebind by itself.
     */
    var coloring: Coloring = Coloring(0xFF3F51B5.toInt())

    open fun areItemsTheSame(oldItem: T, newItem: T): Boolean = oldItem == newItem

    open fun areContentsTheSame(oldItem: T, newItem: T): Boolean = oldItem == newItem

    open fun isEnabled(position: Int): Boolean = true

    /**
     * True only for 0 through size minus one; a list of 3 accepts 0 to 2 and rejects -1 and 3.
     */
    fun isValidPosition(position: Int): Boolean = position in items.indices

    override fun getItemCount(): Int = items.size
}
