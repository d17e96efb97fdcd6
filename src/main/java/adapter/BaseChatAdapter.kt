/*
 * Base for chat list adapters built on ListAdapter. Its nested DiffCallback sends the identity
 * check to the adapter's overridable areItemsTheSame and compares contents by equality. Setting a
 * different coloring rebinds every row.
 */
package adapter

import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import coloring.Coloring
import coloring.MessageColoring

/**
 * A chat list: items are compared by [areItemsTheSame] (equality unless overridden) and drawn in [coloring].
 */
abstract class BaseChatAdapter<T : Any, VH : RecyclerView.ViewHolder>(diffCallback: DiffCallback<T> = DiffCallback()) :
    ListAdapter<T, VH>(diffCallback) {

    init {
        // DiffCallback.areItemsTheSame reads this lateinit field, so it must be set before any
        // diff runs or the access throws.
        diffCallback.adapter = this
    }

    var coloring: Coloring = Coloring(0xFF3F51B5.toInt())
        set(value) {
            // Setting an equal coloring is a no-op, so rows are rebound only on a real change.
            if (field != value) {
                field = value
                notifyItemRangeChanged(0, itemCount)
            }
        }

    open fun areItemsTheSame(oldItem: T, newItem: T): Boolean = oldItem == newItem

    /** The colours messages are drawn in. */
    protected fun displayRuleManager(): MessageColoring = coloring

    class DiffCallback<T : Any> : DiffUtil.ItemCallback<T>() {
        lateinit var adapter: BaseChatAdapter<T, *>
        override fun areItemsTheSame(oldItem: T, newItem: T) = adapter.areItemsTheSame(oldItem, newItem)
        /**
         * Equality is the intended contents check, so the lint warning about using equals in a
         * diff is silenced.
         */
        @android.annotation.SuppressLint("DiffUtilEquals")
        override fun areContentsTheSame(oldItem: T, newItem: T) = oldItem == newItem
    }

    companion object {
        const val VIEW_TYPE_BASE = 0
    }
}
