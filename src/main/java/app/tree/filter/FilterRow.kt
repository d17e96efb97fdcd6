package app.tree.filter

import filters.ExpandState

/** The check of a filter row: a branch is checked when all the items under it are, partial when some are. */
enum class CheckState { UNCHECKED, INDETERMINATE, CHECKED }

/** One visible row of a filter tree, at [level] 1 for the items under the root. */
data class FilterRow(
    val id: String,
    val title: String,
    val description: String?,
    val checkState: CheckState,
    val level: Int,
    val expandState: ExpandState,
)
