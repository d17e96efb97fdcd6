package paging

/** Where a page stands in its list: its cursors, whether pages come before and after it, and the list's size. */
data class PageInfo(
    val startCursor: String?,
    val endCursor: String?,
    val hasPreviousPage: Boolean,
    val hasNextPage: Boolean,
    val totalCount: Int,
)

/** One page's items. */
data class PagedList<T>(val items: List<T>, val pageInfo: PageInfo)
