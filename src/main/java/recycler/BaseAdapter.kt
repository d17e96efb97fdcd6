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

    @SuppressLint("NotifyDataSetChanged")
    fun setColoring(coloring: Coloring) {
        currentColoring = coloring
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = itemList.size
}
