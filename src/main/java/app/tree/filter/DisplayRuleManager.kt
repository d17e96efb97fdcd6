/*
 * Turns a filter tree and a set of expanded node ids into the flat list of rows the filter list
 * shows. Only nodes whose parent is expanded become rows. Each row's check state comes from the
 * leaves under it, its expand state from whether it is a leaf or expanded, and a collapsed
 * branch's description from its checked children.
 */
package app.tree.filter

import com.dravono.apps.core.common.TextUtils2
import filters.ExpandState
import filters.FilterItem
import tree.Tree
import tree.TreeNode

class DisplayRuleManager {
    fun buildRows(tree: Tree<FilterItem>, expanded: Set<String>): List<FilterRow> {
        // Holds the root's monitor while reading, so this build cannot interleave with other code
        // synchronized on the same root.
        return synchronized(tree.root) {
            val expandedIds = expanded.toList()
            val visibleNodes = tree.findNodes { node -> isParentExpanded(expandedIds, node) }.toList()
                .filter { node -> expandedIds.contains(node.parent?.value?.id) }
            visibleNodes.map { node ->
                val item = node.value
                // Collapsed branches list their checked children's titles as the description
                val labelFallback = if (!expandedIds.contains(item.id) && !node.isLeaf) {
                    // Only direct children are read, by their own checked flag. With checked
                    // children titled A and B, the description is "A, B".
                    TextUtils2.nullIfEmpty(
                        node.children.filter { child -> isItemChecked(child) }
                            .mapNotNull { child -> getItemLabel(child) }
                            .joinToString()
                    )
                } else {
                    null
                }
                val subtree = if (node.isLeaf) listOf(node) else node.descendants.filter { it.isLeaf }
                // A leaf counts itself, a branch the leaves under it, so 2 of 3 checked gives INDETERMINATE.
                val checkedCount = subtree.count { it.value.checked }
                // CHECKED is tested first, so a fully checked subtree is never reported as
                // INDETERMINATE.
                val checkState = when {
                    subtree.size == checkedCount -> CheckState.CHECKED
                    checkedCount > 0 -> CheckState.INDETERMINATE
                    else -> CheckState.UNCHECKED
                }
                val expandState = when {
                    node.isLeaf -> ExpandState.NOT_EXPANDABLE
                    expandedIds.contains(item.id) -> ExpandState.EXPANDED
                    else -> ExpandState.COLLAPSED
                }
                FilterRow(
                    id = item.id,
                    title = item.title,
                    description = labelFallback,
                    checkState = checkState,
                    level = node.depth,
                    expandState = expandState
                )
            }
        }
    }

    /**
     * True for the root or for any node whose parent's id is in the list.
     */
    private fun isParentExpanded(list: List<String?>, node: TreeNode<FilterItem>): Boolean {
        if (!node.isRoot) {
            val parent = node.parent?.value?.id
            if (!list.contains(parent)) return false
        }
        return true
    }

    private fun isItemChecked(node: TreeNode<FilterItem>) = node.value.checked

    private fun getItemLabel(node: TreeNode<FilterItem>) = node.value.title
}
