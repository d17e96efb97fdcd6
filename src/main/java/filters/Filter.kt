package filters

import tree.Tree

/** One item of a filter tree; [checked] is the user's choice. */
data class FilterItem(val id: String, val title: String, val checked: Boolean = false)

/** Whether a filter row can open to show its children, and whether it does. */
enum class ExpandState { NOT_EXPANDABLE, COLLAPSED, EXPANDED }

/** A filter section: its title and the tree of its items; [changed] once the user changed a check. */
data class Filter(val id: String, val title: String, val tree: Tree<FilterItem>, val changed: Boolean = false)
