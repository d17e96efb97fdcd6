package app.tree.filter

import android.view.ViewGroup
import com.dravono.apps.core.ui.utils.inflater
import databinding.ItemFilterSectionBinding
import filters.Filter
import recycler.BaseAdapter

/** The filter sections, one expandable tree each; a changed section replaces its old one and is told to [onChanged]. */
class FilterSectionsAdapter(private val onChanged: (Filter) -> Unit) : BaseAdapter<Filter, FilterSectionHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        FilterSectionHolder(ItemFilterSectionBinding.inflate(parent.inflater(), parent, false), this)

    override fun onBindViewHolder(holder: FilterSectionHolder, position: Int) {
        holder.bind(items[position], coloring)
        holder.setTitle(items[position].title)
    }

    fun onFilterChanged(filter: Filter) {
        setItems(items.map { if (it.id == filter.id) filter else it })
        onChanged(filter)
    }
}
