package listing

/** The state of a paged list: its rows, whether its first page is loading, and the last page's error. */
interface ListViewState<T> {
    val items: List<T>
    val isRefreshing: Boolean
    val errorMessage: String?
}
