package app.tree.filter

import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import databinding.ItemFilterSectionBinding
import recycler.BaseViewHolder

/** A section with a title that opens and closes its list of rows when the title is tapped. */
abstract class ExpandableSectionBase<T>(
    private val binding: ItemFilterSectionBinding,
    @Suppress("unused") private val sectionsAdapter: FilterSectionsAdapter,
) : BaseViewHolder<T>(binding.root) {

    protected val recyclerView: RecyclerView = binding.recyclerView

    init {
        binding.headerText.setOnClickListener { recyclerView.isVisible = !recyclerView.isVisible }
    }

    fun setTitle(title: String) {
        binding.headerText.text = title
    }
}
