/*
 * Exercises the exhibitors list view model, taken from the app component, against the stub
 * backend's stored exhibitors for event-1. `setUp` gives each test a list that is already opened
 * and fully loaded, and `openList` is reused for more lists in the bookmark test. `rows` turns
 * items into strings so whole lists can be compared, and `analytics` reads the events the stub log
 * recorded. The tests cover paging, search, filters, bookmarks seen across lists, a refused
 * bookmark, banner tracking and opening the carousel.
 */
package com.dravono.apps.feature.exhibitors.list

import analytics.EventScreenViewEvent
import com.dravono.apps.EventApplication
import com.dravono.apps.tracking.event.ExhibitorsViewFilterEvent
import com.dravono.apps.tracking.event.ExhibitorsViewSearchEvent
import filters.FilterGroup
import listing.ListCommunicator
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import stubs.analytics.AnalyticsLog
import stubs.server.TestBackend

/** The exhibitors list through the app's view model and the event backend's stored exhibitors. */
@RunWith(RobolectricTestRunner::class)
class ExhibitorsListViewModelTest {

    private lateinit var app: EventApplication
    private lateinit var viewModel: ExhibitorsListViewModel

    @Before
    fun setUp() {
        TestBackend.start()
        app = RuntimeEnvironment.getApplication() as EventApplication
        // The backend is started before the app component's view model is asked for data.
        viewModel = openList()
    }

    /**
     * The calls run in this order: initialize, set the event context with the screen name
     * "view-exhibitors", load the first page, then wait for the whole list.
     */
    private fun openList() = app.appComponent.exhibitorsListViewModel().apply {
        initialize()
        setListContext(ExhibitorListContext.Event("event-1"), "view-exhibitors", ListCommunicator())
        loadFirstPage()
        awaitLoaded()
    }

    /**
     * Both conditions are checked because pages arrive over time: no further pages, and no `Empty`
     * placeholder rows.
     */
    private fun ExhibitorsListViewModel.awaitLoaded() =
        TestBackend.awaitUntil { !hasMorePages && currentState.items.none { it is Empty } }

    /**
     * A getter, so each read returns the latest state rather than a snapshot.
     */
    private val items get() = viewModel.currentState.items

    /**
     * Headers become "# letter", exhibitors become their name, the recommendations become one row
     * listing their names, and a placeholder becomes "…".
     */
    private fun rows() = items.map {
        when (it) {
            is Header -> "# ${it.getText()}"
            is ExhibitorContent -> it.exhibitor.name
            is RecommendedExhibitors -> "recommended ${it.recommendedExhibitors.map { r -> r.name }}"
            Empty -> "…"
        }
    }

    /**
     * The cast fails unless the app component's analytics is the stub log.
     */
    private val analytics get() = (app.appComponent.analytics as AnalyticsLog).events

    @Test
    fun listsEveryPageUnderLetterHeadersAfterTheRecommendations() {
        // Asking for a page after the last one must leave the rows unchanged.
        viewModel.loadNextPage() // past the last page: nothing more is asked for
        // The recommendations come first, then each letter's header followed by its exhibitors: 12
        // exhibitors under 8 headers.
        assertEquals(
            listOf(
                "recommended [Ambient Cloud, Brightloom AI, Cortexa Labs, Datawell, Edgewise Robotics, Gridmind]",
                "# A", "Aerolith Systems", "Ambient Cloud", "# B", "Bitfjord", "Brightloom AI",
                "# C", "Cobalt Relay", "Cortexa Labs", "# D", "Datawell", "Delta Sensorics",
                "# E", "Edgewise Robotics", "# F", "Fennel Secure", "# G", "Gridmind", "# H", "Halcyon Chips",
            ),
            rows(),
        )
        assertEquals("ad-1", viewModel.currentState.ad?.id)
        assertTrue(analytics.contains(EventScreenViewEvent("event-1", "view-exhibitors")))
    }

    @Test
    fun searchListsTheMatchesFlatWithoutRecommendationsAndTracksTheQuery() {
        viewModel.search("co")
        viewModel.awaitLoaded()
        // A search result is flat, with no headers and no recommendations.
        assertEquals(listOf("Cobalt Relay", "Cortexa Labs"), rows())
        assertTrue(analytics.contains(ExhibitorsViewSearchEvent.Event("event-1", "view-exhibitors", "co")))

        viewModel.search("")
        viewModel.awaitLoaded()
        // An empty query brings back all 12 exhibitors.
        assertEquals(12, items.filterIsInstance<ExhibitorContent>().size)
    }

    @Test
    fun aSearchWithNoMatchLeavesAnEmptyListWithoutError() {
        viewModel.search("nothing like this")
        viewModel.awaitLoaded()
        assertTrue(items.isEmpty())
        // No matches gives an empty list and no error message.
        assertNull(viewModel.currentState.errorMessage)
    }

    @Test
    fun filterKeepsTheGroupsExhibitorsUnderHeadersAndTracksEachValueOnce() {
        // One filter group, keyed "groups", holding one value.
        val security = listOf(FilterGroup("groups", listOf("group-security")))
        viewModel.applyFilters(security)
        viewModel.awaitLoaded()
        assertEquals(listOf("# B", "Bitfjord", "# C", "Cobalt Relay", "# F", "Fennel Secure"), rows())

        viewModel.applyFilters(emptyList())
        viewModel.applyFilters(security)
        viewModel.awaitLoaded()
        // Clearing the filter and applying it again still leaves one filter event for that value.
        assertEquals(1, analytics.count { it == ExhibitorsViewFilterEvent.Event("event-1", "view-exhibitors", "group-security") })
    }

    @Test
    fun bookmarkToggleIsStoredAndReachesOtherLists() {
        // The second list is opened before the toggle, so it must receive the change rather than
        // load it.
        val other = openList()
        val aerolith = items.filterIsInstance<ExhibitorContent>().first { it.exhibitor.name == "Aerolith Systems" }
        assertFalse(aerolith.exhibitor.context.isBookmarked)

        viewModel.toggleBookmarkState(aerolith)
        // Rows are looked up by id, because toggling replaces the row objects in the state.
        fun ExhibitorsListViewModel.aerolithBookmarked() = currentState.items.filterIsInstance<ExhibitorContent>()
            .first { it.exhibitor.id == aerolith.exhibitor.id }.exhibitor.context.isBookmarked
        TestBackend.awaitUntil { other.aerolithBookmarked() }
        assertTrue(viewModel.aerolithBookmarked())
        // A list opened afterwards reads the bookmark from the backend.
        assertTrue(openList().aerolithBookmarked())

        // The toggle is given the current row, which carries the bookmarked state, rather than the
        // earlier `aerolith` row.
        viewModel.toggleBookmarkState(items.filterIsInstance<ExhibitorContent>().first { it.exhibitor.id == aerolith.exhibitor.id })
        TestBackend.awaitUntil { !other.aerolithBookmarked() }
        assertFalse(openList().aerolithBookmarked())
    }

    @Test
    fun aBookmarkTheBackendRefusesLeavesTheRowAndShowsAnError() {
        val aerolith = items.filterIsInstance<ExhibitorContent>().first()
        // A copy whose id the backend does not know, so the bookmark request is refused.
        val unknown = aerolith.copy(exhibitor = aerolith.exhibitor.copy(id = "ex-unknown"))
        val before = items

        viewModel.toggleBookmarkState(unknown)
        TestBackend.awaitUntil { viewModel.currentState.errorMessage != null }
        // After the refusal the items equal the snapshot taken before, so the row was not changed.
        assertEquals(before, items)
    }

    @Test
    fun theBannerIsTrackedOnceWhenSeenAndOpensItsPageWhenTapped() {
        viewModel.onAdViewed("ad-1")
        viewModel.onAdViewed("ad-1")
        viewModel.onAdViewed("ad-2") // not the banner shown
        // Two views of the banner shown log one view event, and a view of an ad that is not shown
        // logs none.
        assertEquals(listOf("banner_ad_view"), analytics.filter { it.name.startsWith("banner_ad") }.map { it.name })

        viewModel.onAdClicked("ad-1")
        // A click sets the state to an open event that carries the ad's URL.
        assertEquals("https://example.org/startups", (viewModel.state.value as ExhibitorsListEvent.AdOpenEvent).bannerEvent.ad.url)
        assertEquals(mapOf("eventId" to "event-1", "adId" to "ad-1"), analytics.last { it.name == "banner_ad_click" }.properties)

        // A pull-to-refresh reload brings a different banner.
        viewModel.loadFirstPage(fromPullToRefresh = true)
        viewModel.awaitLoaded()
        assertEquals("ad-2", viewModel.currentState.ad?.id)
    }

    @Test
    fun openingAnExhibitorStartsTheCarouselAtItsPlace() {
        viewModel.scrollToExhibitor("ex-3")
        val event = viewModel.state.value as ExhibitorsListEvent.OpenExhibitorCarousel
        // The carousel gets the whole list of 12 exhibitors, and `startIndex` points at the
        // requested one.
        assertEquals(12, event.exhibitors.size)
        assertEquals("Bitfjord", event.exhibitors[event.startIndex].name)

        // Starting from the recommendations row still indexes into the full list.
        viewModel.scrollToExhibitorFromSummaries("ex-6")
        val fromRecommended = viewModel.state.value as ExhibitorsListEvent.OpenExhibitorCarousel
        assertEquals("Cortexa Labs", fromRecommended.exhibitors[fromRecommended.startIndex].name)
    }
}
