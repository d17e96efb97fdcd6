/*
 * Drives the map screen from the launcher on the cached data set: search, place cards, the
 * my-location button, routes and their steps. open() prepares the backend and the data set cache,
 * launches the launcher, opens the map and waits for the fragment's map control and content state.
 * Location comes from a simulated device position, added only after the permission is granted.
 * Most checks read the view model's Content state through the content property, and asynchronous
 * changes are awaited; the layout checks compare window rectangles of real views, so native
 * graphics are needed for the sizes to be real.
 */
package com.dravono.apps.maps

import android.Manifest
import android.app.Application
import android.location.Location
import android.location.LocationManager
import android.view.MotionEvent
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.compose.ui.platform.ComposeView
import androidx.core.os.bundleOf
import com.dravono.apps.ComposeSemantics
import com.dravono.apps.LauncherActivity
import com.dravono.apps.R
import com.quadarix.core.MPDataSetCacheManager
import com.quadarix.core.MPDirectionsService
import com.quadarix.core.MPRoute
import com.quadarix.core.QuadaRix
import details.RouteInstructions
import routing.RouteLocation
import com.quadarix.core.MPDataSetCacheScope
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import stubs.quadarix.StandIns
import stubs.server.TestBackend

/**
 * The map screen from the launcher on the SDK's stored data set (venue v1: floors 0 and 1; booths EX-1 on 0 and
 * EX-2 on 1), loaded behind the key check from a data set cached for the key; the device's position is simulated.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class MapScreenTest {
    /**
     * Both fields are assigned in open(), so each test has to call it before any helper that reads
     * them.
     */
    private lateinit var activity: LauncherActivity
    private lateinit var fragment: MapFragment

    /**
     * The cast throws when the state is not Content; open() waits for Content, so later reads
     * assume the state does not go back.
     */
    private val content get() = fragment.viewModel.viewState.value as MapViewState.Content

    private fun open() {
        TestBackend.start()
        StandIns.server()
        val app = RuntimeEnvironment.getApplication()
        // The cache manager needs the application before getInstance is used.
        MPDataSetCacheManager.initialize(app)
        // The data set is added only when none with this id is cached yet, so opening several
        // times in one process does not add it twice.
        if (MPDataSetCacheManager.getInstance().getDataSetByID("qdemo") == null) {
            MPDataSetCacheManager.getInstance().addDataSetWithCachingScope("qdemo", MPDataSetCacheScope.BASIC)
        }
        activity = Robolectric.buildActivity(LauncherActivity::class.java).setup().get()
        activity.findViewById<android.view.View>(R.id.mapButton)!!.performClick()
        fragment = activity.supportFragmentManager.findFragmentById(R.id.screenContainer) as MapFragment
        // Both the SDK's map control and the Content state are awaited, since they arrive
        // separately.
        TestBackend.awaitUntil { fragment.mapControl != null && fragment.viewModel.viewState.value is MapViewState.Content }
    }

    /** The user allows the location permission, with the device's location service on. */
    private fun allowLocation() {
        // Location is enabled and the permission granted before the view model is told, so its
        // check sees both.
        shadowOf(activity.getSystemService(LocationManager::class.java)!!).setLocationEnabled(true)
        shadowOf(RuntimeEnvironment.getApplication() as Application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        fragment.viewModel.onLocationPermissionResult()
    }

    /** A position of the device in the venue, on [floor]. */
    private fun locate(floor: Int) {
        allowLocation()
        // The floor travels in the location's extras under floorIndex, beside the coordinates and
        // accuracy.
        shadowOf(activity.getSystemService(LocationManager::class.java)!!).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
            latitude = 55.70021
            longitude = 12.5515
            accuracy = 3f
            extras = bundleOf("floorIndex" to floor)
        })
    }

    private fun search(text: String) {
        val input = activity.findViewById<EditText>(R.id.searchInput)!!
        input.setText(text)
        // The search runs on the keyboard's search action, as it would on a device, not on each
        // change of text.
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
    }

    @Test
    fun theVenueShowsItsPlacesTheirCardsAndARouteFromTheUsersPosition() {
        open()
        assertEquals("Venue map", content.pageTitle)
        assertEquals(0, content.selectedFloorIndex)
        // The visit counter in shared preferences is 1 after the one open of this test.
        assertEquals(1, activity.getSharedPreferences("map_feedback", 0).getInt("map_visits", 0))

        search("room")
        TestBackend.awaitUntil { content.mapToolbarState is MapToolbarState.SearchResults }
        val results = (content.mapToolbarState as MapToolbarState.SearchResults).results
        // The results are capped at 15 and must include the matching room.
        assertTrue(results.size <= 15 && results.any { it.name == "Aurora room" })

        fragment.viewModel.onPlaceClicked("loc-21")
        TestBackend.awaitUntil { content.selectedPlaceCardState is PlaceCardState.Exhibitor }
        val sheet = activity.findViewById<ComposeView>(R.id.exhibitorCard)!!
        TestBackend.awaitUntil { "Aerolith Systems" in ComposeSemantics.texts(ComposeSemantics.root(sheet)) }
        ComposeSemantics.click(ComposeSemantics.root(sheet), "Aerolith Systems")
        val exhibitor = shadowOf(activity).nextStartedActivity
        // The exhibitor screen is started with the exhibitor id in lower case.
        assertEquals(listOf(LauncherActivity.SCREEN_EXHIBITOR, "ex-1"), listOf(LauncherActivity.EXTRA_SCREEN, LauncherActivity.EXTRA_ID).map(exhibitor::getStringExtra))

        locate(0)
        // The button becomes Available only after a position has arrived.
        TestBackend.awaitUntil { content.locationButtonState == LocationButtonState.Available }
        activity.findViewById<android.view.View>(R.id.locationButton)!!.performClick()
        // A click switches straight to Following, and the view shows it as activated.
        assertEquals(LocationButtonState.Following, content.locationButtonState)
        assertTrue(activity.findViewById<android.view.View>(R.id.locationButton)!!.isActivated)

        fragment.viewModel.onPlaceClicked("loc-22")
        TestBackend.awaitUntil { "Ambient Cloud" in ComposeSemantics.texts(ComposeSemantics.root(sheet)) }
        ComposeSemantics.click(ComposeSemantics.root(sheet), "Directions")
        TestBackend.awaitUntil { content.routeState != null }
        // The steps are copied from the actual route, so only the start label and the destination
        // name are checked here.
        assertEquals(RouteInstructions("My position", "Blue Harbor Foods", content.routeState!!.routeInstructions.steps), content.routeState!!.routeInstructions)
        // The first step text opens with its floor change, from level 0 to level 1, followed by a
        // colon.
        assertTrue(activity.findViewById<TextView>(R.id.routeStepText)!!.text.startsWith("Level 0 → Level 1: "))
        activity.onBackPressedDispatcher.onBackPressed()
        // Back clears the route straight away.
        assertEquals(null, content.routeState)
    }

    /** The search field leaves the SDK's floor selector free, and the my-location button, named, the map's middle. */
    @Test
    fun theControlsOverTheMapLeaveTheFloorSelectorAndTheMapFree() {
        open()
        val button = activity.findViewById<TextView>(R.id.locationButton)!!
        // The SDK's floor selector list is added asynchronously, so the wait covers it as well as
        // the shown button.
        TestBackend.awaitUntil { button.isShown && activity.findViewById<android.view.View>(R.id.misdk_floor_selector_list) != null }
        // Each rectangle is in window coordinates, built from the view's position in the window
        // and its width and height.
        fun rect(id: Int) = activity.findViewById<android.view.View>(id)!!.let { v ->
            IntArray(2).also(v::getLocationInWindow).let { android.graphics.Rect(it[0], it[1], it[0] + v.width, it[1] + v.height) }
        }
        assertEquals("My location", button.text.toString())
        // The floor selector starts at or below the search field's bottom edge, so the two do not
        // overlap vertically.
        assertTrue(rect(R.id.misdk_floor_selector_list).top >= rect(R.id.searchInput).bottom)
        val map = rect(R.id.mapContainer)
        // The button must not cover the point at the centre of the map container.
        assertTrue(!rect(R.id.locationButton).contains(map.centerX(), map.centerY()))
    }

    /** A route across floors has a leg up to the next floor and one along it; the step buttons, free to tap, stop at either end. */
    @Test
    fun routeStepsAcrossFloors() {
        open()
        val entrance = QuadaRix.getLocationById("loc-31")!!
        val booth = QuadaRix.getLocationById("loc-22")!!
        // The route arrives in a listener, so a blocking queue collects it; a null route is
        // dropped and the wait keeps going.
        val routes = java.util.concurrent.LinkedBlockingQueue<MPRoute>()
        MPDirectionsService(activity).apply {
            setRouteResultListener { route, _ -> route?.let(routes::add) }
            query(entrance.point, booth.point)
        }
        TestBackend.awaitUntil { routes.isNotEmpty() }
        val route = routes.poll()!!
        // The computed route is handed to the view model directly, with both ends given as places.
        fragment.viewModel.onShowRouteClicked(RouteLocation.Place(entrance), RouteLocation.Place(booth), route)
        // Two steps; at the first step the first flag is true and the second false, and at the
        // last step they swap.
        assertEquals(StepIndicatorState.Visible(2, true, false), content.routeState!!.stepIndicatorState)
        // Only the part before the colon of each step is compared: a leg to the next floor, then
        // one on it.
        assertEquals(listOf("Level 0 → Level 1", "Level 1"), content.routeState!!.routeInstructions.steps.map { it.substringBefore(":") })
        // A finger on Next, which the my-location button above the route panel leaves free.
        val next = activity.findViewById<android.view.View>(R.id.nextStepButton)!!
        TestBackend.awaitUntil { next.isShown && next.width > 0 && activity.findViewById<android.view.View>(R.id.locationButton)!!.isShown }
        val at = IntArray(2).also(next::getLocationInWindow)
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
            // The down and up events are dispatched through the window's decor view at the
            // button's centre, so any view drawn over Next would take the touch instead.
            activity.window.decorView.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, at[0] + next.width / 2f, at[1] + next.height / 2f, 0))
        }
        TestBackend.awaitUntil { content.routeState!!.stepNumber == 2 }
        assertEquals(StepIndicatorState.Visible(2, false, true), content.routeState!!.stepIndicatorState)
        fragment.viewModel.onPreviousRouteStepSelected()
        fragment.viewModel.onPreviousRouteStepSelected()
        // Two steps back from step 2 end at 1, so the first step is the floor of the range.
        assertEquals(1, content.routeState!!.stepNumber)
    }

    @Test
    fun aSearchWithNoResultAPlaceWithNoExhibitorAndMyLocationWithoutAPosition() {
        open()
        search("zzz")
        TestBackend.awaitUntil { content.mapToolbarState == MapToolbarState.NoResults }
        assertEquals("No places found", (activity.findViewById<android.view.ViewGroup>(R.id.searchResults)!!.getChildAt(0) as TextView).text)

        fragment.viewModel.onPlaceClicked("loc-29")
        // A place with no exhibitor gets the plain place card, with its name, id and floor name.
        assertEquals(PlaceCardState.Place("Cafe Terrace", "loc-29", "Ground floor", true), content.selectedPlaceCardState)

        allowLocation()
        // Permission alone does not make the button available; no position has been simulated.
        assertEquals(LocationButtonState.Unavailable, content.locationButtonState)
        fragment.viewModel.onLocationButtonActivated()
        TestBackend.awaitUntil { ShadowToast.getTextOfLatestToast() != null }
        // Activating the button without a position shows a toast instead of following.
        assertEquals("Your position is not available", ShadowToast.getTextOfLatestToast())
    }
}
