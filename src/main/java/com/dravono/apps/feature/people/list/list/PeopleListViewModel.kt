/*
 * View model behind a paged list of people for either an event or a community, built on
 * BasePeopleViewModel, which supplies the paging cursor, filters, relays and view state.
 * initialize must run before any load or action, because contentContext and viewId are lateinit
 * and are read by nearly every method. loadPeople fetches one page from the repository, records
 * the layout mode, banners, list data and filter options it carries, and returns its items.
 * mergeItems then joins them onto the shown list, keeping one item per id, and sorts them unless a
 * search or filter is active. Status changes from the shared communicator patch matching person
 * rows in place, and one-shot UI events go out through events.
 */
package com.dravono.apps.feature.people.list.list

import androidx.lifecycle.LiveData
import androidx.lifecycle.viewModelScope

import com.dravono.apps.core.common.StringResourceProvider
import com.dravono.apps.core.common.takeIfNotEmpty
import com.dravono.apps.core.data.AnalyticsUseCase
import com.dravono.apps.core.data.PersonStatusChangeCommunicator
import com.dravono.apps.core.data.PersonIdentifierWithStatusChange
import com.dravono.apps.core.data.PersonStatusResult
import com.dravono.apps.core.data.toPagedData
import com.dravono.apps.core.data.db.room.model.event.MyVisitsConfig
import com.dravono.apps.core.data.model.ContentContext
import com.dravono.apps.core.data.model.person.Person
import com.dravono.apps.core.data.repository.PersonRepository
import com.dravono.apps.core.data.model.PagedData
import com.dravono.apps.core.ui.base.BaseDependencies
import com.dravono.apps.core.ui.utils.replicate
import com.dravono.apps.data.model.startsNewConversation
import com.dravono.apps.feature.people.R
import com.dravono.apps.feature.people.list.PeopleListData
import com.dravono.apps.feature.people.list.PeopleListGenerator
import com.dravono.apps.feature.people.list.PeopleViewAnalyticsUseCase

import analytics.DefaultScreenViewEvent
import analytics.EventScreenViewEvent
import banner.BannerAdsAnalyticsUseCase
import banner.BannerGenerator
import layout.LayoutType
import filters.FilterGroup
import filters.FilterOption
import items.BannerPlaceholder
import items.ItemType
import items.PeopleListItem
import items.PersonItem
import livedata.EventLiveData
import paging.PageInfo
import paging.PagedList
import people.ConnectionStatusMapper
import people.SimpleEventPerson
import people.eventIdOrNull
import sorting.SortOrder
import tracking.AnalyticsTracker

import io.reactivex.rxjava3.core.Observable

import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import kotlinx.coroutines.rx3.asObservable

import peopleview.BasePeopleViewModel
import listing.ListCommunicator

import timber.log.Timber

import java.util.HashSet

class PeopleListViewModel(
    baseDependencies: BaseDependencies,
    private val stringResourceProvider: StringResourceProvider,
    private val analytics: AnalyticsTracker,
    private val peopleViewAnalyticsUseCase: PeopleViewAnalyticsUseCase,
    private val peopleListGenerator: PeopleListGenerator,
    private val personRepository: PersonRepository,
    private val peopleListSorter: PeopleListSorter,
    private val bannerGenerator: BannerGenerator,
    private val bannerAdsAnalyticsUseCase: BannerAdsAnalyticsUseCase,
    private val personStatusChangeCommunicator: PersonStatusChangeCommunicator,
    private val analyticsUseCase: AnalyticsUseCase,
) : BasePeopleViewModel<PeopleListItem, PeopleListState, ListCommunicator>(baseDependencies) {

    // region Mappers
    private fun SimpleEventPerson.toPerson() =
        Person(personId, data.fullName(), data.initials(), data.picture())
    // endregion

    private lateinit var contentContext: ContentContext
    /**
     * Passed to the repository, the banner refresh and every analytics call; reading it before
     * initialize throws.
     */
    private lateinit var viewId: String
    /**
     * Placeholder until the first page arrives; each loaded page replaces it whole, and later
     * states read isVisible, sortOrder and the featured people data from it.
     */
    var listState: PeopleListData = PeopleListData(
        PagedList(emptyList(), PageInfo(null, null, false, false, 0)),
        null,
        null,
        null,
        null,
        false,
        SortOrder.DEFAULT,
    )
    /**
     * Overwritten from the displayMode of every loaded page, so the last response decides the
     * layout.
     */
    private var isGridView = false

    /**
     * Stays null until a page has loaded; publishFilterOptions sends nothing while it is null.
     */
    private var filterOptions: List<FilterOption>? = null

    // Current sort order
    var sortOrder: SortOrder = SortOrder.DEFAULT

    // Events
    private val mutableEvents = EventLiveData<PeopleListEvent>()
    /**
     * Read-only view of mutableEvents, so only this class can emit events.
     */
    val events: LiveData<PeopleListEvent> = mutableEvents

    /**
     * Null for community contexts and for events whose config has no tabs.
     */
    private var myVisitsConfig: MyVisitsConfig? = null

    // Filter analytics
    private val trackedFilterIds = mutableListOf<String>()

    // region Init and Config
    fun initialize(contentContext: ContentContext, viewId: String, communicator: ListCommunicator) {
        // Stored before the communicator is set, so anything the base class does from
        // setCommunicator already sees this context and view id.
        eventId = contentContext.eventIdOrNull()
        this.contentContext = contentContext
        this.viewId = viewId
        setCommunicator(communicator)
    }

    override fun onStart() {
        super.onStart()
        // Every start begins from an empty state that carries only the current banner; the status
        // change collection runs until viewModelScope is cancelled.
        setViewState(createEmptyState())
        personStatusChangeCommunicator.statusChanges
            .onEach(::onPersonStatusChanged)
            .launchIn(viewModelScope)
    }

    fun isGridViewEnabled() = isGridView
    // endregion

    // region Actions (via communicator)
    override fun handleNextPageError(throwable: Throwable) {
        Timber.e(throwable, "Error fetching attendees next page")
        // The message goes to messageNextPage and hasNextPage is set to false, so the list stops
        // asking for pages; the banner placeholders are removed from the shown items.
        val message = errorHandler.getErrorMessage(throwable)
        setViewState(
            PeopleListState(
                items = state().items.filterNot { it is BannerPlaceholder },
                hasNextPage = false,
                messageNextPage = message,
                isVisible = listState.isVisible,
                banner = bannerGenerator.getBanner(),
            )
        )
    }

    fun onAdClicked(adId: String) {
        // Nothing is tracked or emitted when the banner generator has no event for this context.
        bannerGenerator.getEvent(contentContext)?.let {
            bannerAdsAnalyticsUseCase.click(contentContext, adId = adId)
            mutableEvents.value = PeopleListEvent.AdClicked(bannerAd = it)
        }
    }

    fun onAdViewed(adId: String) {
        // Only ads the banner generator reports as viewable are counted as viewed.
        if (bannerGenerator.isViewable(adId)) {
            bannerAdsAnalyticsUseCase.view(contentContext, adId = adId)
        }
    }
    // endregion

    // region Interface events
    fun onPersonClicked(person: SimpleEventPerson) {
        // People without a userId cannot be opened, so the click is ignored for them.
        person.userId?.let {
            this.mutableEvents.value =
                PeopleListEvent.PersonClicked(
                    statusLabel = person.data.status(),
                    userId = it,
                    personContext = person.personContext,
                    person = person.toPerson(),
                )
        }
    }

    /**
     * Same userId rule as onPersonClicked; whether a new conversation starts depends only on the
     * person's context.
     */
    fun onPersonStatusClicked(person: SimpleEventPerson) {
        person.userId?.let {
            this.mutableEvents.value =
                PeopleListEvent.PersonStatusClicked(
                    userId = it,
                    shouldStartNewConversation = startsNewConversation(person.personContext),
                )
        }
    }
    // endregion

    // region BasePeopleViewModel overrides
    override fun mergeItems(current: List<PeopleListItem>, new: List<PeopleListItem>): List<PeopleListItem> {
        // Example: current [A, B, placeholder] and new [B, C] give [A, B, B, C]; HashSet.add
        // returns false for the second B, so the result is [A, B, C], with the earlier copy kept,
        // before sorting.
        val newList = current.filterNot { it is BannerPlaceholder } + new
        val uniqueIds = HashSet<String>()
        return sortItems(newList.filter { uniqueIds.add(it.id) }.toList())
    }

    override fun createEmptyState(): PeopleListState = PeopleListState(banner = bannerGenerator.getBanner())

    /**
     * The loading relay is switched on when subscribed and off in doFinally, which also runs on
     * dispose; the cursor, query and filter data come from the base class.
     */
    override fun loadPeople(): Observable<PagedData<PeopleListItem>> =
        this.personRepository.get(
            contentContext, viewId, afterCursor, filterQuery, filterDataOrNull.orEmpty(), true, SortOrder.toApiValue(sortOrder)
        )
            .asObservable()
            .doOnSubscribe { relays.loading.accept(true) }
            .doFinally { hideLoading() }
            .map {
                // Each response also resets the banners and the list data, as side effects of the
                // map step.
                isGridView = it.displayMode == LayoutType.GRID
                bannerGenerator.setBanners(it.ads)
                listState = peopleListGenerator.create(it)
                // Kept in a field so doAfterTerminate can publish it; after an error the options
                // from the previous page are published again.
                filterOptions = listState.filterOptions
                listState.pagedItems.toPagedData()
            }
            .doAfterTerminate { publishFilterOptions() }

    private fun hideLoading() {
        relays.loading.accept(false)
    }

    private fun publishFilterOptions() {
        filterOptions?.also { relays.filterOptions.accept(it) }
    }

    /**
     * Filters pass through unchanged.
     */
    override fun filterTransform(filters: List<FilterGroup>): List<FilterGroup> = filters

    /**
     * Replaces the shown items and always turns off paging.
     */
    override fun updateItems(items: List<PeopleListItem>) {
        setViewState(PeopleListState(
            items = items,
            hasNextPage = false,
            isVisible = listState.isVisible,
            banner = bannerGenerator.getBanner(),
        ))
    }

    override fun appendBannerPlaceholders() {
        super.appendBannerPlaceholders()

        // Placeholders are added once: if the list already ends with one it stays as it is.
        // Example: 20 items with a next page become 27, and 20 items on the last page become 21.
        val itemsWithPlaceholders = state().items.run {
            val lastItemIsPlaceholder = lastOrNull() is BannerPlaceholder
            if (lastItemIsPlaceholder) this
            else this + replicate(BannerPlaceholder, if (hasNextPage) 7 else 1)
        }

        setViewState(
            PeopleListState(
                items = itemsWithPlaceholders,
                hasNextPage = hasNextPage,
                isVisible = listState.isVisible,
                banner = bannerGenerator.getBanner(),
            )
        )
    }

    override fun loadPageData(firstPage: Boolean, fromPullToRefresh: Boolean) {
        // Only the first page, including a pull to refresh, tracks a screen view and refreshes the
        // banner; the state keeps its old banner when none is returned.
        if (firstPage) {
            trackScreenView()
            bannerGenerator.refresh(viewId = viewId, fromPullToRefresh = fromPullToRefresh)
            bannerGenerator.getBanner()?.let {
                setViewState(state().copy(banner = it))
            }
        }
    }
    // endregion

    // region My Visits feature
    fun getMyVisitsConfig() = myVisitsConfig
    override fun loadVisitsConfig() {
        super.loadVisitsConfig()
        // The when covers both context types, so adding a new ContentContext subtype stops this
        // from compiling until it is handled.
        myVisitsConfig = when (contentContext) {
            is ContentContext.Community -> null
            is ContentContext.Event -> {
                val config = visitsConfigurationRepository.getVisitsConfig(eventId)
                // A config with a null or empty tab list gives no MyVisitsConfig.
                config?.tabs?.takeIfNotEmpty()?.let {
                    MyVisitsConfig(it)
                }
            }
        }
    }
    // endregion

    // region My visibility
    fun updateMyVisibility(isVisible: Boolean) {
        viewModelScope.launch {
            // Both repository calls return the resulting visibility, which onSuccess passes on;
            // any thrown error goes to onFailure.
            runCatching {
                when (val context = contentContext) {
                    is ContentContext.Community ->
                        personRepository.updateCommunityVisibility(context.communityId, isVisible)

                    is ContentContext.Event ->
                        personRepository.updateEventVisibility(context.eventId, isVisible)
                }
            }
                .onFailure { onVisibilityUpdateFailed(it) }
                .onSuccess { onVisibilityUpdated(it) }
        }
    }

    private fun onVisibilityUpdateFailed(throwable: Throwable) {
        Timber.e(throwable, "Error updating visibility!")
        val message = errorHandler.getErrorMessage(throwable)
        // messageNextPage is cleared so an earlier success message does not show together with the
        // error.
        setViewState(state().copy(errorMessage = message, messageNextPage = null))
    }

    private fun onVisibilityUpdated(isVisible: Boolean) {
        Timber.d("Success updating visibility to $isVisible!")
        val messageRes = if (isVisible) R.string.visibility_visible_success else R.string.visibility_hidden_success
        val message = stringResourceProvider.getString(messageRes)
        // The state takes the visibility confirmed by the repository call, not the value that was
        // requested. An error left by an earlier refused change is cleared, so the success message shows.
        setViewState(state().copy(isVisible = isVisible, messageNextPage = message, errorMessage = null))
    }
    // endregion

    // region Status changes
    private fun onPersonStatusChanged(person: PersonIdentifierWithStatusChange) {
        // Failure results also carry the person id, so the new connection status is applied
        // whether or not the change succeeded.
        val id = when (val result = person.result) {
            is PersonStatusResult.Success -> result.personId
            is PersonStatusResult.Failure -> result.personId
        }
        val status = ConnectionStatusMapper.map(person.connectionStatus)
        val newItems = state().items.map { item ->
            if (item is PersonItem && item.person.simpleEventPerson matchesId id) {
                PersonItem(
                    person = item.person.copy(
                        simpleEventPerson = item.person.simpleEventPerson.withStatus(status),
                    ),
                )
            } else {
                item
            }
        }
        setViewState(state().copy(items = newItems))
    }
    // endregion

    // region Helpers
    private fun isFiltered() = filterQuery != null || !filterDataOrNull.isNullOrEmpty()

    // Searched or filtered lists keep the order they were loaded in
    private fun sortItems(items: List<PeopleListItem>): List<PeopleListItem> =
        if (isFiltered()) items else peopleListSorter.sort(items, listState.featuredPeopleDataState, listState.sortOrder)
    // endregion

    // region Analytics
    private fun trackScreenView() {
        // Both event builders are passed; each receives a screen name and is tagged with this
        // viewId.
        viewModelScope.launch {
            analyticsUseCase.track(
                contentContext,
                { name -> EventScreenViewEvent(name, viewId) },
                { name -> DefaultScreenViewEvent(name, viewId) },
            )
        }
    }
    // endregion

    override fun onQueryChanged(eventId: String?, query: String) {
        // The eventId argument is not used; the query is reported against the stored context and
        // view.
        peopleViewAnalyticsUseCase.queryChanged(contentContext = contentContext, viewId = viewId, query = query)
    }

    override fun trackFilterViews(eventId: String?, filters: List<FilterGroup>) {
        for (filter in filters) {
            for (filterItemId in filter.values) {
                // Each filter value is reported once for the life of this view model, even when
                // filters are published again.
                if (filterItemId !in trackedFilterIds) {
                    trackedFilterIds.add(filterItemId)
                    peopleViewAnalyticsUseCase.filterViewed(contentContext = contentContext, viewId = viewId, filterId = filterItemId)
                }
            }
        }
    }

    fun trackPersonImpression(personId: String, type: ItemType) {
        // Only recommended items are tracked, and the ids of all featured people are sent with
        // each one, or an empty list when there is no featured data.
        if (type == ItemType.RECOMMENDED) {
            val peopleIds =
                listState.featuredPeopleDataState?.peopleList?.map { it.id }.orEmpty()
            this.analytics.trackRecommendedPersonViewed(eventId, personId, peopleIds)
        }
    }
}
