/*
 * Holds one filter section and keeps its tree's expansion and check state in step with the nested
 * filter list. It keeps the set of expanded node ids, starting with the root, rebuilds the rows
 * through DisplayRuleManager after every change, and submits them to the child adapter. Check
 * changes are written into the tree and reported to the parent adapter as an updated Filter copy.
 * bind must run before any callback, since filter is lateinit.
 */
package app.tree.filter

import androidx.recyclerview.widget.LinearLayoutManager
import coloring.Coloring
import com.dravono.apps.core.ui.utils.context
import databinding.ItemFilterSectionBinding
import filters.Filter
import filters.FilterItem
import tree.TreeNode

class FilterSectionHolder(
    binding: ItemFilterSectionBinding,
    private val parentAdapter: FilterSectionsAdapter
) : ExpandableSectionBase<Filter>(binding, parentAdapter), FilterAdapter.Callbacks {
    private lateinit var filter: Filter
    private val childAdapter = FilterAdapter(this)
    /**
     * Expanded node ids. The root's id is added on bind, so the root's children show as top-level
     * rows.
     */
    private val expandedIds = HashSet<String>()
    private val treeMapper = DisplayRuleManager()

    init {
        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.adapter = childAdapter
    }

    /**
     * Descendants are cleared too, because a row shows whenever its parent's id is present. A
     * leftover descendant id would show that descendant's children under a collapsed branch.
     */
    private fun collapseNode(id: String) {
        expandedIds.remove(id)
        findNodeById(id)?.descendants?.forEach { descendant ->
            expandedIds.remove(descendant.value.id)
        }
    }

    private fun findNodeById(id: String): TreeNode<FilterItem>? =
        filter.tree.nodes().firstOrNull { node ->
            node.value.id == id
        }

    private fun refreshTree() {
        val rows = treeMapper.buildRows(filter.tree, expandedIds)
        // Rows are built now but submitted through the view's message queue, after the current
        // callback or bind returns.
        recyclerView.post {
            childAdapter.submitList(rows)
        }
    }

    override fun onItemChecked(item: FilterRow, isChecked: Boolean) {
        // The row and everything under it are written. The check states of the rows above are
        // derived from their leaves when the rows are rebuilt.
        filter.tree.walk().firstOrNull { it.value.id == item.id }?.let { listOf(it) + it.descendants }?.onEach { child ->
            val updatedItem = child.value.copy(checked = isChecked)
            child.value = updatedItem
        }
        filter = filter.copy(changed = filter.tree.hasChanges)
        parentAdapter.onFilterChanged(filter)
        refreshTree()
    }

    override fun onItemExpandToggled(item: FilterRow) {
        if (expandedIds.contains(item.id)) {
            collapseNode(item.id)
        } else {
            // Expanding a node collapses its siblings and their subtrees, so at most one branch
            // under each parent is open.
            findNodeById(item.id)?.let { node ->
                node.siblings?.onEach { sib ->
                    collapseNode(sib.value.id)
                }
            }
            expandedIds.add(item.id)
        }
        refreshTree()
    }

    override fun bind(item: Filter, coloring: Coloring) {
        super.bind(item, coloring)
        filter = item
        expandedIds.add(filter.tree.root.value.id)
        childAdapter.coloring = coloring
        refreshTree()
    }
}
