package state

/** The state of a screen showing a list that loads page by page. */
interface ListState<T> {
    val items: List<T>
    val isRefreshing: Boolean
    val errorMessage: String?

    /** This state with [items] in place of its own. */
    fun withItems(items: List<T>): ListState<T>
}
