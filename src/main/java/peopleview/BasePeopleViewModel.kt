/*
 * Binds BaseListViewModel's generic list hooks to people lists: each base override forwards to an
 * abstract or open method with a people-specific name, so a subclass supplies the loading, the
 * empty state, item updates and page errors. The getters expose the base's cursor, search query,
 * filters and more-pages flag under those names. setCommunicator must be called before relays is
 * read.
 */
package peopleview

import com.dravono.apps.core.data.model.Page
import com.dravono.apps.core.data.model.PagedData
import com.dravono.apps.core.data.repository.VisitsConfigurationRepository
import com.dravono.apps.core.ui.base.BaseDependencies
import filters.FilterGroup
import io.reactivex.rxjava3.core.Observable
import listing.BaseListViewModel
import listing.ListCommunicator
import listing.ListViewState

/**
 * A people list on [BaseListViewModel]: a page is [loadPeople]'s, its cursor the next page's; the list tells
 * its screen through the communicator's [relays]; loading rows trail the list while a page loads.
 */
abstract class BasePeopleViewModel<T : Any, S : ListViewState<T>, C : ListCommunicator>(baseDependencies: BaseDependencies) :
    BaseListViewModel<T, S>(baseDependencies) {

    /**
     * Reading this before setCommunicator throws UninitializedPropertyAccessException, as any
     * unset lateinit property does.
     */
    protected lateinit var relays: C
        private set

    lateinit var visitsConfigurationRepository: VisitsConfigurationRepository

    /**
     * These are getters, not copies: each read returns the base's value at that moment.
     */
    protected val afterCursor: String? get() = nextPage
    protected val filterQuery: String? get() = searchQuery
    protected val filterDataOrNull: List<FilterGroup>? get() = selectedFilters
    protected val hasNextPage: Boolean get() = hasMorePages

    /**
     * Stores the one communicator twice, typed as C for subclasses and as the base's
     * listCommunicator.
     */
    fun setCommunicator(communicator: C) {
        relays = communicator
        listCommunicator = communicator
    }

    open fun onStart() {
        loadVisitsConfig()
    }

    protected open fun loadVisitsConfig() = Unit

    protected abstract fun createEmptyState(): S

    protected abstract fun loadPeople(): Observable<PagedData<T>>

    protected abstract fun handleNextPageError(throwable: Throwable)

    protected abstract fun updateItems(items: List<T>)

    /**
     * The defaults are identity or no-ops, so a subclass overrides only the hooks it needs.
     */
    protected open fun filterTransform(filters: List<FilterGroup>): List<FilterGroup> = filters

    protected open fun loadPageData(firstPage: Boolean, fromPullToRefresh: Boolean) = Unit

    protected open fun onQueryChanged(eventId: String?, query: String) = Unit

    protected open fun trackFilterViews(eventId: String?, filters: List<FilterGroup>) = Unit

    /** Loading rows at the end of the list while a page loads. */
    protected open fun appendBannerPlaceholders() = Unit

    protected fun state(): S = currentState

    protected fun setViewState(state: S) = setState(state)

    override fun createInitialState(): S = createEmptyState()

    /**
     * The cursor is saved inside map, once per emission, so nextPage already holds the next cursor
     * by the time anything downstream sees the items.
     */
    override fun loadPage(): Observable<Page<T>> = loadPeople().map { nextPage = it.nextCursor; Page(it.items) }

    override fun onItemsLoaded(items: List<T>) = updateItems(items)

    override fun onPageError(throwable: Throwable) = handleNextPageError(throwable)

    /**
     * Runs after super.resetItems, so the placeholders go onto whatever list the base leaves.
     */
    override fun resetItems() {
        super.resetItems()
        appendBannerPlaceholders()
    }

    override fun prepareFilters(filters: List<FilterGroup>) = filterTransform(filters)

    override fun onPageRequested(firstPage: Boolean, fromPullToRefresh: Boolean) = loadPageData(firstPage, fromPullToRefresh)

    override fun onSearchQuery(eventId: String?, query: String) = onQueryChanged(eventId, query)

    override fun onFilterSelected(eventId: String?, filters: List<FilterGroup>) = trackFilterViews(eventId, filters)
}
