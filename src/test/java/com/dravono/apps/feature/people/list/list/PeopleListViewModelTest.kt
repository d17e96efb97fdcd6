/*
 * Checks the people list view model for one event against the test backend. Each test goes through
 * openList, which starts the backend, takes a fresh view model from the application's component,
 * initializes it and pages until the list settles. The test then drives the view model through
 * sorting, impression tracking, search, visibility changes and status changes published on the
 * app's shared communicator. Results are read only from currentState, and asynchronous effects are
 * waited for with TestBackend.awaitUntil rather than asserted at once.
 */
package com.dravono.apps.feature.people.list.list

import com.dravono.apps.EventApplication
import com.dravono.apps.core.data.PersonIdentifierWithStatusChange
import com.dravono.apps.core.data.PersonStatusResult
import com.dravono.apps.core.data.model.ContentContext
import connections.ConnectionState
import items.BannerPlaceholder
import items.ItemType
import items.PersonItem
import items.RecommendedPeopleItem
import listing.ListCommunicator
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import people.ConnectionStatus
import sorting.SortOrder
import stubs.analytics.AnalyticsLog
import stubs.server.TestBackend

/** The people list's rules through the app's view model and the event backend's stored people. */
@RunWith(RobolectricTestRunner::class)
class PeopleListViewModelTest {

    /**
     * The sort order is assigned before initialize, onStart and loadFirstPage run, so the first
     * page is already requested with it; the sorting test needs every page, not only later ones,
     * in that order.
     */
    private fun openList(eventId: String = "event-1", sortOrder: SortOrder = SortOrder.DEFAULT): PeopleListViewModel {
        TestBackend.start()
        val app = RuntimeEnvironment.getApplication() as EventApplication
        return app.appComponent.peopleListViewModel().apply {
            this.sortOrder = sortOrder
            // The event id goes into the content context here, so the visibility test's unknown
            // event id reaches the backend through this call.
            initialize(ContentContext.Event(eventId), "view-people", ListCommunicator())
            onStart()
            loadFirstPage()
            awaitLoaded()
        }
    }

    /**
     * The wait condition calls loadNextPage on every poll, so it drains all pages one poll at a
     * time; it is met only once hasMorePages is false and no BannerPlaceholder is left among the
     * items.
     */
    private fun PeopleListViewModel.awaitLoaded() =
        TestBackend.awaitUntil { loadNextPage(); !hasMorePages && currentState.items.none { it is BannerPlaceholder } }

    /**
     * Only person rows are kept, in display order, so the recommended row and any placeholders
     * never enter the name comparisons.
     */
    private fun PeopleListViewModel.people() =
        currentState.items.filterIsInstance<PersonItem>().map { it.person.simpleEventPerson.data.fullName() }

    @Test
    fun sortsAllPagesByTheOrderAskedForWithTheRecommendedRowFirst() {
        val viewModel = openList(sortOrder = SortOrder.FIRST_NAME)
        // The recommended row must stay at index 0 even though the person rows after it are
        // re-sorted.
        assertTrue(viewModel.currentState.items.first() is RecommendedPeopleItem)
        // The expected names are sorted by first name across what were several pages, so this
        // fails if pages were sorted only one by one.
        assertEquals(
            listOf("Akira Beck", "Ines Varga", "Lena Fischer", "Mara Lindqvist", "Omar Haddad", "Priya Nair", "Sam Reyes", "Tomas Okafor"),
            viewModel.people(),
        )
    }

    @Test
    fun aRecommendedPersonSeenIsTrackedWithTheRecommendedPeopleAfterEveryPage() {
        val viewModel = openList()
        // These are the ids of the recommended row, in row order.
        val recommended = (viewModel.currentState.items.first() as RecommendedPeopleItem).people.map { it.id }
        viewModel.trackPersonImpression(recommended.first(), ItemType.RECOMMENDED)
        val analytics = ((RuntimeEnvironment.getApplication() as EventApplication).appComponent.analytics as AnalyticsLog).events
        // Seeing one recommended person logs the ids of the whole row, comma-joined: ids a, b and
        // c give "a,b,c". The most recent matching event is taken.
        assertEquals(recommended.joinToString(","), analytics.last { it.name == "recommended_person_viewed" }.properties["peopleIds"])
    }

    @Test
    fun aSearchWithNoMatchLeavesAnEmptyListWithoutRecommendations() {
        val viewModel = openList()
        viewModel.search("nobody-here")
        // A search starts a new paged load, so the list is awaited again before it is read.
        viewModel.awaitLoaded()
        // An empty list also shows that the recommended row is dropped when a search matches
        // nobody.
        assertEquals(emptyList<Any>(), viewModel.currentState.items)
    }

    @Test
    fun aRefusedVisibilityChangeKeepsTheVisibilityAndShowsTheError() {
        // The backend does not know this event id, so the visibility request made below fails.
        val viewModel = openList(eventId = "no-such-event")
        viewModel.updateMyVisibility(false)
        TestBackend.awaitUntil { viewModel.currentState.errorMessage != null }
        assertEquals(false, viewModel.currentState.isVisible)
        // No success message was set, so the failure did not also count as a change.
        assertEquals(null, viewModel.currentState.messageNextPage)
    }

    @Test
    fun aVisibilityChangeThatSucceedsOnRetryClearsTheEarlierError() {
        val viewModel = openList()
        // The first visibility request is expected to fail because of this outage entry, and the
        // second to go through.
        TestBackend.start().outage["SetVisibilityMutation"] = 1
        viewModel.updateMyVisibility(true)
        TestBackend.awaitUntil { viewModel.currentState.errorMessage != null }
        viewModel.updateMyVisibility(true)
        // messageNextPage is set only once the request succeeds, so waiting on it marks the retry
        // as done.
        TestBackend.awaitUntil { viewModel.currentState.messageNextPage != null }
        assertEquals(null, viewModel.currentState.errorMessage)
    }

    @Test
    fun aStatusChangeUpdatesThatPersonOnly() {
        val viewModel = openList()
        val app = RuntimeEnvironment.getApplication() as EventApplication
        // The change is published on the app-wide communicator, not handed to the view model,
        // which picks it up asynchronously.
        app.appComponent.personStatusChangeCommunicator.publish(
            PersonIdentifierWithStatusChange(PersonStatusResult.Success("user-8"), ConnectionState.PENDING),
        )
        // The id user-8 is expected to belong to the first person checked; the other person's
        // unchanged status shows that only one row was updated.
        TestBackend.awaitUntil { viewModel.statusOf("Priya Nair") == ConnectionStatus.PENDING }
        assertEquals(ConnectionStatus.NOT_CONNECTED, viewModel.statusOf("Mara Lindqvist"))
    }

    /**
     * first throws when no person row has the name, so a missing person fails the test instead of
     * yielding null.
     */
    private fun PeopleListViewModel.statusOf(name: String) = currentState.items.filterIsInstance<PersonItem>()
        .first { it.person.simpleEventPerson.data.fullName() == name }.person.simpleEventPerson.status
}
