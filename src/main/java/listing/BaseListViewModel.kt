/*
 * Drives paging for a list. loadFirstPage cancels any running request, resets the cursor and
 * flags, then requests a page; loadNextPage appends later pages; search and applyFilters change
 * the query or filters and restart from the first page. Each request empties the list first if it
 * is a first page, merges every emitted page into the current items, and on completion sets
 * hasMorePages from nextPage.
 */
package listing

import com.dravono.apps.core.data.model.Page
import com.dravono.apps.core.ui.base.BaseDependencies
import com.dravono.apps.core.ui.base.BaseViewModel
import filters.FilterGroup
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.disposables.Disposable

/**
 * A paged, searchable, filterable list. A page is asked for after [nextPage], the cursor the last page
 * left; none left means the list is complete. Without [isPaginationAllowed] the pages are loaded one after
 * another until the end, otherwise each next page waits for [loadNextPage].
 */
abstract class BaseListViewModel<T : Any, S : ListViewState<T>>(baseDependencies: BaseDependencies) :
    BaseViewModel<S>(baseDependencies) {

    /**
     * Passed to onSearchQuery and onFilterSelected.
     */
    var eventId: String? = null
    /**
     * Read on completion: hasMorePages stays true only if loadPage left a non-null cursor here.
     */
    protected var nextPage: String? = null
    /**
     * A blank query is stored as null.
     */
    protected var searchQuery: String? = null
        private set
    /**
     * Holds the result of prepareFilters, not the raw list.
     */
    protected var selectedFilters: List<FilterGroup>? = null
        private set
    lateinit var listCommunicator: ListCommunicator
    /**
     * True from loadFirstPage until loadNextPage runs; onPageRequested and resetItems read it.
     */
    protected var isLoadingFirstPage = true
        private set
    /**
     * Becomes false only when a request completes with a null cursor; an error leaves it
     * unchanged.
     */
    var hasMorePages = true
        private set

    /**
     * Null or disposed means no request is running, which is what loadNextPage checks.
     */
    private var pageRequest: Disposable? = null

    /**
     * When this is false, each completion calls loadNextPage at once, so the whole list loads page
     * by page.
     */
    open val isPaginationAllowed: Boolean = true

    protected abstract fun loadPage(): Observable<Page<T>>

    protected abstract fun onItemsLoaded(items: List<T>)

    protected abstract fun onPageError(throwable: Throwable)

    protected open fun onPageRequested(firstPage: Boolean, fromPullToRefresh: Boolean) = Unit

    /** Before each page: a first page starts from an empty list. */
    protected open fun resetItems() {
        if (isLoadingFirstPage) onItemsLoaded(emptyList())
    }

    /**
     * Example: current [a, b] with new [c] gives [a, b, c].
     */
    protected open fun mergeItems(current: List<T>, new: List<T>): List<T> = current + new

    protected open fun prepareFilters(filters: List<FilterGroup>): List<FilterGroup> = filters

    protected open fun onFilterSelected(eventId: String?, filters: List<FilterGroup>) = Unit

    protected open fun onSearchQuery(eventId: String?, query: String) = Unit

    fun loadFirstPage(fromPullToRefresh: Boolean = false) {
        // Cancels the running request so a stale page cannot merge into the restarted list.
        pageRequest?.dispose()
        nextPage = null
        hasMorePages = true
        isLoadingFirstPage = true
        requestPage(fromPullToRefresh)
    }

    fun loadNextPage() {
        // Returns early when the list is complete or a request is still running, so repeated
        // scroll callbacks start only one request.
        if (!hasMorePages || pageRequest?.isDisposed == false) return
        isLoadingFirstPage = false
        requestPage(false)
    }

    fun search(query: String) {
        // Example: the query "  " is stored as null, which skips onSearchQuery but still reloads
        // the list.
        searchQuery = query.takeUnless { it.isBlank() }
        if (searchQuery != null) onSearchQuery(eventId, query)
        loadFirstPage()
    }

    fun applyFilters(filters: List<FilterGroup>) {
        selectedFilters = prepareFilters(filters)
        // Gets the raw filters, while selectedFilters holds the prepared ones.
        onFilterSelected(eventId, filters)
        loadFirstPage()
    }

    private fun requestPage(fromPullToRefresh: Boolean) {
        onPageRequested(isLoadingFirstPage, fromPullToRefresh)
        resetItems()
        // Loads on the io scheduler and delivers on main; every emission is merged with
        // currentState.items, and addDisposable ties the subscription to the view model.
        pageRequest = loadPage()
            .subscribeOn(schedulers.io())
            .observeOn(schedulers.main())
            .subscribe(
                { page -> onItemsLoaded(mergeItems(currentState.items, page.items)) },
                { throwable -> pageRequest = null; onPageError(throwable) },
                {
                    // Cleared so that loadNextPage may start the next request.
                    pageRequest = null
                    // Example: a cursor "p3" left behind keeps hasMorePages true; a null cursor
                    // makes later loadNextPage calls return early.
                    hasMorePages = nextPage != null
                    if (hasMorePages && !isPaginationAllowed) loadNextPage()
                },
            ).also { addDisposable(it) }
    }
}
