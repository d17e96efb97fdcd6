/*
 * Runs a paged, filterable exhibitor list with an optional recommendations row and banner ads.
 * setListContext must run before paging, because viewId is lateinit and contentContext needs a
 * context. loadPage fetches each page and records the layout, filter options, cursor and banners,
 * then maps summaries into list content. mergeItems then removes duplicates by exhibitor id and
 * regroups through createItems. Recommendations and bookmark changes arrive on their own schedule
 * and are patched into the current state, and screen events go out through _state.
 */
package com.dravono.apps.feature.exhibitors.list

import analytics.DefaultScreenViewEvent
import analytics.EventScreenViewEvent
import androidx.lifecycle.LiveData
import androidx.lifecycle.viewModelScope
import banner.BannerAdsAnalyticsUseCase
import banner.BannerGenerator
import com.dravono.apps.core.data.AnalyticsUseCase
import com.dravono.apps.core.data.model.ContentContext
import com.dravono.apps.core.data.model.Page
import com.dravono.apps.core.data.model.exhibitor.BookmarkState
import com.dravono.apps.core.data.model.exhibitor.ExhibitorSummary
import com.dravono.apps.core.data.model.exhibitor.ExhibitorsRequest
import com.dravono.apps.core.data.repository.ExhibitorRepository
import com.dravono.apps.core.data.toPage
import com.dravono.apps.core.ui.adapter.vh.exhibitor.BookmarkExhibitorUseCase
import com.dravono.apps.core.ui.adapter.vh.exhibitor.ExhibitorBookmarkCommunicator
import com.dravono.apps.core.ui.base.BaseDependencies
import com.dravono.apps.core.ui.utils.replicate
import com.dravono.apps.feature.exhibitors.ExhibitorSimpleInfoGenerator
import com.dravono.apps.feature.exhibitors.details.ExhibitorSimpleInfo
import exhibitor.ExhibitorBookmarkMatcher
import exhibitor.ExhibitorContextEditor
import filters.FilterGroup
import filters.FilterOption
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.kotlin.subscribeBy
import kotlinx.collections.immutable.persistentListOf
import kotlinx.collections.immutable.toImmutableList
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.launch
import layout.LayoutType
import listing.BaseListViewModel
import listing.ListCommunicator
import livedata.EventLiveData
import timber.log.Timber

/**
 * Keeps the list state in AdvertPagingViewState, so every state it sets carries the current banner
 * next to the items.
 */
class ExhibitorsListViewModel(
    baseDependencies: BaseDependencies,
    private val bookmarkExhibitorUseCase: BookmarkExhibitorUseCase,
    private val exhibitorBookmarkCommunicator: ExhibitorBookmarkCommunicator,
    private val exhibitorRepository: ExhibitorRepository,
    private val exhibitorContextEditor: ExhibitorContextEditor,
    private val exhibitorListAnalyticsUseCase: ExhibitorsAnalyticsTracker,
    private val bannerGenerator: BannerGenerator,
    private val bannerAdsAnalyticsUseCase: BannerAdsAnalyticsUseCase,
    private val listCreator: ExhibitorListGrouper,
    private val exhibitorSimpleInfoGenerator: ExhibitorSimpleInfoGenerator,
    private val exhibitorItemGenerator: ExhibitorUiMapper,
    private val exhibitorSummaryToExhibitorContentConverter: ExhibitorContentFactory,
    private val analyticsUseCase: AnalyticsUseCase,
) : BaseListViewModel<ListItem, AdvertPagingViewState<ListItem>>(baseDependencies) {

    /**
     * isPaginationAllowed reports this flag.
     */
    private var paginationEnabled: Boolean = false

    /**
     * Set only by setListContext; reading it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var viewId: String

    /**
     * Each filter id is sent to analytics once for the life of this view model, because the list
     * is never cleared.
     */
    private val trackedFilterIds = mutableListOf<String>()
    /**
     * Holds the options from the latest page, which are pushed to the communicator only when the
     * page stream completes.
     */
    private var filterOptions: List<FilterOption>? = null
    /**
     * Carries the carousel-open and ad-open events for the screen.
     */
    private val _state = EventLiveData<ExhibitorsListEvent>()
    val state: LiveData<ExhibitorsListEvent> = _state

    var isGridLayout: Boolean = false
        private set

    private var listContext: ExhibitorListContext? = null

    /**
     * The recommended exhibitors, capped at RECOMMENDATIONS_LIMIT. Community contexts never fetch
     * them, so for those it stays empty.
     */
    private var exhibitorSummaries: List<ExhibitorSummary.Item> = persistentListOf()

    private val contentContext: ContentContext
        get() {
            // Throws IllegalArgumentException if setListContext has not been called yet.
            val context = requireNotNull(listContext)

            return when (context) {
                is ExhibitorListContext.Community -> ContentContext.Community(context.communityId)
                is ExhibitorListContext.Event -> ContentContext.Event(context.eventId)
            }
        }

    private val hasSelectedFilters: Boolean
        get() = !selectedFilters.isNullOrEmpty()

    private val isSearchingOrFiltering: Boolean
        get() = searchQuery != null || hasSelectedFilters

    override val isPaginationAllowed: Boolean
        get() = paginationEnabled

    private fun addRecommendations() {
        val items = currentState.items
        // Runs only when exhibitors are already listed and no recommendations row exists, so a
        // late fetch adds the row once and never twice.
        if (items.filterIsInstance<ExhibitorContent>().isNotEmpty() &&
            items.filterIsInstance<RecommendedExhibitors>().isEmpty()
        ) {
            val exhibitors = items
                .filterIsInstance<ExhibitorContent>()
                .distinctBy { it.exhibitor.id }
            // createItems can still leave the row out when a search or filter is active, or when
            // there are too few summaries.
            setState(currentState.copy(items = createItems(exhibitors.asSequence())))
        }
    }

    // Recommendations are shown only without an active search or filter and when there are enough of them
    private fun createItems(exhibitors: Sequence<ExhibitorContent>): List<ListItem> {
        // Example: with 3 summaries and no search, 3 < 4 gives null and no row. With 10 summaries
        // and no search or filter, the row is placed before the grouped exhibitors.
        val recommendations = exhibitorSummaries.takeUnless {
            isSearchingOrFiltering || exhibitorSummaries.size < MIN_RECOMMENDED_EXHIBITORS
        }
        return buildList {
            if (recommendations != null) {
                add(RecommendedExhibitors(exhibitorItemGenerator.mapToUiItems(recommendations).toImmutableList()))
            }
            addAll(listCreator.groupExhibitors(exhibitors, searchQuery))
        }
    }

    private fun fetchExhibitorRecommendations(viewId: String, eventId: String) {
        viewModelScope.launch {
            // A failed fetch is dropped, and the list just stays without recommendations.
            runCatching { exhibitorRepository.getRecommendedExhibitors(viewId, eventId) }
                .onSuccess {
                    exhibitorSummaries = it.take(RECOMMENDATIONS_LIMIT)
                    addRecommendations()
                }
        }
    }

    private fun fetchRecommendations(context: ExhibitorListContext) {
        when (context) {
            is ExhibitorListContext.Event -> fetchExhibitorRecommendations(viewId, context.eventId)
            is ExhibitorListContext.Community -> Unit
        }
    }

    private fun handleError(throwable: Throwable) {
        showError(
            currentState.copy(errorMessage = errorHandler.getErrorMessage(throwable)),
            throwable
        )
    }

    private fun selectExhibitorPosition(
        exhibitorId: String,
        exhibitors: List<ExhibitorSimpleInfo>,
    ) {
        // An id that is not found gives -1, which falls back to 0, so the carousel opens at the
        // first exhibitor.
        val position = exhibitors.indexOfFirst { info -> info.id == exhibitorId }.takeIf { it >= 0 }
            ?: 0
        _state.value = ExhibitorsListEvent.OpenExhibitorCarousel(exhibitors, position)
    }

    private fun trackScreenView() {
        viewModelScope.launch {
            // Passes both an event and a default screen-view factory, each built from the context
            // id and viewId.
            analyticsUseCase.track(
                contentContext,
                { contextId -> EventScreenViewEvent(contextId, viewId) },
                { contextId -> DefaultScreenViewEvent(contextId, viewId) },
            )
        }
    }

    private fun onBookmarkStateChanged(bookmarkState: BookmarkState) {
        // Every listed exhibitor that the matcher accepts gets its context rebuilt with the new
        // bookmark flag, one updateExhibitor call each.
        currentState.items
            .filterIsInstance<ExhibitorContent>()
            .filter { ExhibitorBookmarkMatcher.matches(it.exhibitor, bookmarkState) }
            .forEach {
                updateExhibitor(
                    it.copy(
                        exhibitor = it.exhibitor.copy(
                            context = exhibitorContextEditor.edit(bookmarkState.isBookmarked, it.exhibitor.context)
                        )
                    )
                )
            }
    }

    private fun updateExhibitor(exhibitorContent: ExhibitorContent) {
        // Replaces only the ExhibitorContent items with the same id. All other items, the
        // recommendations row among them, pass through unchanged.
        val items = currentState.items.map { item ->
            if (item is ExhibitorContent && item.exhibitor.id == exhibitorContent.exhibitor.id) {
                exhibitorContent
            } else {
                item
            }
        }
        setState(currentState.copy(items = items))
    }

    override fun loadPage(): Observable<Page<ListItem>> {
        // For a community context eventId is null, and null selected filters are sent as an empty
        // list.
        return exhibitorRepository.getExhibitors(
            eventId,
            ExhibitorsRequest(viewId, nextPage, searchQuery, selectedFilters ?: emptyList())
        )
            .doOnSubscribe { listCommunicator.loading.accept(true) }
            .doFinally { listCommunicator.loading.accept(false) }
            .doOnNext { data ->
                isGridLayout = data.layoutType == LayoutType.GRID
                filterOptions = data.filterOptions
                // The cursor becomes nextPage, which the next loadPage call requests.
                nextPage = data.cursor
                bannerGenerator.setBanners(data.banners)
            }
            .doOnComplete {
                // Filter options are pushed only after a completed stream that delivered some. An
                // error leaves the communicator without them.
                val options = filterOptions
                if (options != null) {
                    listCommunicator.filterOptions.accept(options)
                }
            }
            .map { data ->
                data.exhibitors.toPage().map(exhibitorSummaryToExhibitorContentConverter::toExhibitorContent)
            }
    }

    override fun onPageRequested(firstPage: Boolean, fromPullToRefresh: Boolean) {
        // Only the first page tracks the screen view and refreshes banners, so later pages don't
        // track it again.
        if (!firstPage) {
            return
        }
        trackScreenView()
        bannerGenerator.refresh(viewId, fromPullToRefresh)
        val banner = bannerGenerator.getBanner()
        banner?.let {
            setState(currentState.copy(ad = banner))
        }
    }

    override fun resetItems() {
        super.resetItems()
        val currentItems = currentState.items.toMutableList()
        // Placeholders are added only when the list doesn't already end in Empty, so repeated
        // resets don't stack them. That means 7 while the first page loads and 1 for later pages.
        if (currentItems.lastOrNull() !is Empty) {
            // Loading placeholders at the end of the list
            val emptyItemsCount = if (isLoadingFirstPage) 7 else 1
            currentItems.addAll(
                replicate(
                    Empty,
                    emptyItemsCount
                )
            )
        }
        setState(
            AdvertPagingViewState(
                currentItems,
                bannerGenerator.getBanner(),
                isLoadingFirstPage
            )
        )
    }

    override fun onItemsLoaded(items: List<ListItem>) {
        setState(AdvertPagingViewState(items, bannerGenerator.getBanner()))
    }

    override fun onPageError(throwable: Throwable) {
        Timber.e(throwable, "Error fetching exhibitors next page")
        val errorMessage = errorHandler.getErrorMessage(throwable)
        // Drops the loading placeholders but keeps the exhibitors already loaded, and clears the
        // loading flag.
        val oldItems = currentState.items.filter { it !is Empty }
        setState(
            AdvertPagingViewState(
                oldItems,
                bannerGenerator.getBanner(),
                false,
                errorMessage
            )
        )
    }

    override fun createInitialState(): AdvertPagingViewState<ListItem> {
        return AdvertPagingViewState(emptyList(), bannerGenerator.getBanner())
    }

    fun setListContext(listContext: ExhibitorListContext, viewId: String, communicator: ListCommunicator) {
        // A community context has no event id, so paging runs without one.
        eventId = when (listContext) {
            is ExhibitorListContext.Community -> null
            is ExhibitorListContext.Event -> listContext.eventId
        }
        this.viewId = viewId
        listCommunicator = communicator
        this.listContext = listContext
        // Recommendations are requested right away, but only for event contexts.
        fetchRecommendations(listContext)
    }

    override fun initialize() {
        super.initialize()
        setState(createInitialState())
        // Bookmark changes are handled on the main scheduler because onBookmarkStateChanged reads
        // and writes the list state.
        addDisposable(
            exhibitorBookmarkCommunicator.bookmarkChanges()
                .observeOn(schedulers.main())
                .subscribeBy(onNext = { bookmarkState -> onBookmarkStateChanged(bookmarkState) })
        )
    }

    /**
     * Filters are passed through unchanged.
     */
    override fun prepareFilters(filters: List<FilterGroup>): List<FilterGroup> {
        return filters
    }

    fun onAdClicked(adId: String) {
        val context = contentContext
        // The click is tracked and the ad opened only when the banner generator returns an event
        // for this context. Otherwise nothing happens.
        bannerGenerator.getEvent(context)
            ?.let {
                bannerAdsAnalyticsUseCase.click(context, adId)
                _state.value = ExhibitorsListEvent.AdOpenEvent(it)
            }
    }

    fun onAdViewed(adId: String) {
        // A view is tracked only when the banner generator reports the ad as viewable.
        if (bannerGenerator.isViewable(adId)) {
            bannerAdsAnalyticsUseCase.view(contentContext, adId)
        }
    }

    fun scrollToExhibitor(exhibitorId: String) {
        val context = listContext
        if (context == null) {
            return
        }
        // The carousel is built from the exhibitors loaded in the list. With no context or no
        // exhibitors, nothing opens.
        val contents = currentState.items.filterIsInstance<ExhibitorContent>()
        if (contents.isNotEmpty()) {
            val infos = exhibitorSimpleInfoGenerator.generate(
                contents,
                context
            )
            selectExhibitorPosition(exhibitorId, infos)
        }
    }

    fun scrollToExhibitorFromSummaries(exhibitorId: String) {
        val context = listContext
        if (context == null || exhibitorSummaries.isEmpty()) {
            return
        }
        // Builds the carousel from the recommendation summaries instead of the paged list.
        val infos = exhibitorSimpleInfoGenerator.fromSummaries(
            exhibitorSummaries,
            context
        )
        selectExhibitorPosition(exhibitorId, infos)
    }

    override fun onFilterSelected(eventId: String?, filters: List<FilterGroup>) {
        // Example: selecting groups with values x and y, then y and z, tracks x and y first, then
        // only z.
        filters.forEach {
            it.values.forEach { filterId ->
                if (!trackedFilterIds.contains(filterId)) {
                    trackedFilterIds.add(filterId)
                    exhibitorListAnalyticsUseCase.trackFilter(
                        requireNotNull(listContext),
                        viewId,
                        filterId
                    )
                }
            }
        }
    }

    fun toggleBookmarkState(exhibitorContent: ExhibitorContent) {
        // The error of an earlier toggle is over, so a refusal of this one is a new error.
        if (currentState.errorMessage != null) setState(currentState.copy(errorMessage = null))
        viewModelScope.launch {
            // A failure in the toggle flow is shown as an error message. Each emitted exhibitor
            // replaces the matching list item.
            bookmarkExhibitorUseCase.toggleBookmark(exhibitorContent.exhibitor)
                .catch { handleError(it) }
                .collect { exhibitor -> updateExhibitor(exhibitorContent.copy(exhibitor = exhibitor)) }
        }
    }

    override fun onSearchQuery(eventId: String?, query: String) {
        exhibitorListAnalyticsUseCase.trackSearch(
            requireNotNull(listContext),
            viewId,
            query
        )
    }

    override fun mergeItems(
        current: List<ListItem>,
        new: List<ListItem>,
    ): List<ListItem> {
        // distinctBy keeps the first occurrence, so an exhibitor already listed keeps its current
        // copy. Example: current A, B and new B', C give A, B, C. Placeholders and the old
        // recommendations row are dropped here, and createItems rebuilds the row.
        val exhibitors = (current.asSequence() + new)
            .filterIsInstance<ExhibitorContent>()
            .distinctBy { it.exhibitor.id }
        return createItems(exhibitors)
    }

    companion object {
        /**
         * A recommendations row needs at least this many summaries, and at most
         * RECOMMENDATIONS_LIMIT are kept.
         */
        private const val MIN_RECOMMENDED_EXHIBITORS = 4
        private const val RECOMMENDATIONS_LIMIT = 10
    }
}
