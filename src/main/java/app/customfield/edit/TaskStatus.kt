package app.customfield.edit

import kotlinx.collections.immutable.ImmutableList

/** The tags a tag editor shows, and whether they can be removed. */
data class TaskStatus(val tags: ImmutableList<String>, val editable: Boolean)
