/*
 * Hosts the venue map and connects its controls to MapViewModel. Taps, search, back presses and
 * the permission result go in as view-model calls. State, one-off events, positioning requests and
 * the close signal come back through observers. The map control is created only after the map data
 * loads, and the view model is populated once the control exists; until then onStart shows
 * loading. render redraws the screen from each state, and handle acts on events against the
 * current control, which may still be null.
 */
package com.dravono.apps.maps

import android.Manifest
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ComposeView
import androidx.core.os.bundleOf
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.dravono.apps.EventApplication
import com.dravono.apps.LauncherActivity
import com.dravono.apps.maps.lannelio.bottomsheet.ExhibitorDetail
import com.mapbox.maps.MapView
import com.quadarix.core.MPDirectionsRenderer
import com.quadarix.core.MPDirectionsService
import com.quadarix.core.MPLocation
import com.quadarix.core.MPSelectionBehavior
import com.quadarix.core.MapControl
import com.quadarix.core.OnFloorUpdateListener
import com.quadarix.core.QuadaRix
import com.quadarix.mapbox.MPMapConfig
import details.ExhibitorDetails
import kotlinx.coroutines.launch
import routing.RouteLocation
import theme.ColoredTheme
import timber.log.Timber

/**
 * The indoor map screen: the venue of [MapInitData] in the map SDK's [MapControl] (loaded for the app's key), its
 * search, the card of the place selected (an exhibitor's from the event backend), directions to it from the user's
 * position with the route's steps, and the my-location button; all driven by [MapViewModel].
 */
class MapFragment : Fragment() {

    private val appComponent get() = (requireActivity().application as EventApplication).appComponent
    /**
     * Set by newInstance; if the argument is missing, the !! throws.
     */
    private val initData: MapInitData get() = requireArguments().getParcelable(ARG_INIT_DATA)!!

    lateinit var viewModel: MapViewModel
        private set
    /**
     * Null until the SDK creates the control and again after the view is destroyed. Every use goes
     * through ?., so map calls made outside that window are skipped.
     */
    var mapControl: MapControl? = null
        private set
    private var directionsRenderer: MPDirectionsRenderer? = null
    /**
     * The directions result is brought back to the main thread through this handler.
     */
    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Compose state: assigning it recomposes the exhibitor card, and null draws nothing. It pairs
     * the place id with the exhibitor's details.
     */
    private var exhibitorCard by mutableStateOf<Pair<String, ExhibitorDetails>?>(null)

    /**
     * Registered as a field so that it exists before the fragment starts, as the result API
     * requires. The view model hears every result, but positioning starts only on a grant.
     */
    private val permissionRequest = registerForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        viewModel.onLocationPermissionResult()
        if (granted) startPositioning()
    }

    /**
     * Always enabled while the view exists, so every back press is taken here and only clears the
     * route; it does not close the screen.
     */
    private val back = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() = viewModel.onRouteCleared()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // ViewModelProvider calls this factory only when no view model exists yet for this
        // fragment. The same instance therefore survives configuration changes and keeps the init
        // data it was built with.
        val factory = appComponent.mapViewModelFactory
        viewModel = ViewModelProvider(this, object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T = factory.create(initData) as T
        })[MapViewModel::class.java]
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_map, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val mapView = MapView(requireContext())
        view.find<FrameLayout>(R.id.mapContainer).addView(mapView)
        // The listener returns true only for the search action, consuming it; other actions keep
        // their default handling.
        view.find<EditText>(R.id.searchInput).setOnEditorActionListener { input, action, _ ->
            (action == EditorInfo.IME_ACTION_SEARCH).also { if (it) viewModel.onSearchExecuted(input.text.toString()) }
        }
        view.find<Button>(R.id.locationButton).setOnClickListener { viewModel.onLocationButtonActivated() }
        view.find<Button>(R.id.previousStepButton).setOnClickListener { viewModel.onPreviousRouteStepSelected() }
        view.find<Button>(R.id.nextStepButton).setOnClickListener { viewModel.onNextRouteStepSelected() }
        view.find<ComposeView>(R.id.exhibitorCard).setContent {
            ColoredTheme(appComponent.appColoringManager) {
                exhibitorCard?.let { (placeId, details) ->
                    ExhibitorDetail(
                        exhibitorDetails = details.model,
                        modifier = Modifier,
                        mainContentVisibleHeightInPxProvider = { view.height / 2 },
                        onExhibitorDetailsClick = { viewModel.onExhibitorDetailRequested(details) },
                        onBoothItemClicked = { _, boothId -> focusOnBooth(boothId) },
                        onDirectionClicked = { viewModel.onRouteLocationSelected(placeId) },
                        onBookmarkButtonClicked = { toggleBookmark(placeId, details) },
                    )
                }
            }
        }
        // Tied to viewLifecycleOwner, so the callback is removed along with the view.
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, back)
        viewModel.viewState.observe(viewLifecycleOwner, ::render)
        viewModel.events.observe(viewLifecycleOwner, ::handle)
        // A positioning request either asks for fine location first or starts positioning at once.
        viewModel.cameraEvents.observe(viewLifecycleOwner) { event ->
            if (event.requestPermission) permissionRequest.launch(Manifest.permission.ACCESS_FINE_LOCATION) else startPositioning()
        }
        // Any close signal removes this fragment from its parent's manager, whatever the signal
        // carries.
        viewModel.singleEvents.observe(viewLifecycleOwner) { parentFragmentManager.beginTransaction().remove(this).commit() }
        viewLifecycleOwner.lifecycleScope.launch {
            // If the map data fails to load, the error is logged and no map control is ever
            // created for this view.
            runCatching { appComponent.quadaRixRepository.load() }.onFailure {
                Timber.e(it)
                return@launch
            }
            MapControl.create(MPMapConfig(requireActivity(), mapView).setShowFloorSelector(true)) { control, error ->
                if (error != null || view.parent == null) return@create Timber.e("Map: ${error?.message}")
                mapControl = control
                directionsRenderer = MPDirectionsRenderer(control)
                // A null selection is ignored; a selected place is passed to the view model.
                control.setOnLocationSelectedListener { location -> location?.let(viewModel::onPlaceSelected); false }
                control.addOnFloorUpdateListener(OnFloorUpdateListener { _, floorIndex -> viewModel.onFloorChanged(floorIndex) })
                // populate is called only here, or in onStart once a control exists, so the view
                // model sends map events only when there is a control to act on them.
                viewModel.populate()
            }
        }
    }

    override fun onStart() {
        super.onStart()
        viewModel.onStart()
        // On a later start the control exists and the view model is repopulated. On the first
        // start it does not, so loading is shown and population waits for the creation callback.
        if (mapControl != null) viewModel.populate() else viewModel.showLoading()
    }

    override fun onResume() {
        super.onResume()
        viewModel.onScreenShown()
    }

    override fun onStop() {
        viewModel.onStop()
        super.onStop()
    }

    override fun onDestroyView() {
        // Positioning stops and the control is destroyed before the view goes. Clearing the field
        // makes later events and renders skip the map.
        appComponent.positionRepository.stop()
        mapControl?.onDestroy()
        mapControl = null
        super.onDestroyView()
    }

    private fun render(state: MapViewState) {
        // A state that arrives with no view is ignored.
        val view = view ?: return
        val content = state as? MapViewState.Content
        view.find<TextView>(R.id.mapTitleText).text = when (state) {
            is MapViewState.Content -> state.pageTitle
            MapViewState.VenueNotFound -> getString(R.string.map_venue_not_found)
            else -> getString(R.string.map_loading)
        }
        // The floor is switched only when it differs from the map's current one, so each render
        // does not re-select the floor already shown.
        content?.selectedFloorIndex?.let { floor -> mapControl?.takeIf { it.currentFloorIndex != floor }?.selectFloor(floor) }
        renderSearch(view.find<LinearLayout>(R.id.searchResults), content?.mapToolbarState)
        view.find<Button>(R.id.locationButton).apply {
            val state = content?.locationButtonState
            // No content or the Hidden state hides the button.
            isVisible = state != null && state != LocationButtonState.Hidden
            // Highlighted while the map follows the user's position; dimmed while it has none to show (a permission
            // to ask for, or no position yet), where a tap asks for it or says why.
            isActivated = state == LocationButtonState.Following
            alpha = if (state == LocationButtonState.RequiresPermission || state == LocationButtonState.Unavailable) 0.6f else 1f
        }
        renderCard(view, content?.selectedPlaceCardState)
        renderRoute(view, content?.routeState)
    }

    private fun renderSearch(results: LinearLayout, toolbar: MapToolbarState?) {
        // The results are cleared and rebuilt on every render, so anything other than results or
        // no-results leaves the list empty. The padding is in pixels.
        results.removeAllViews()
        when (toolbar) {
            is MapToolbarState.SearchResults -> toolbar.results.forEach { location ->
                results.addView(TextView(requireContext()).apply {
                    text = location.name
                    setPadding(0, 12, 0, 12)
                    setOnClickListener { viewModel.onPlaceSelected(location.locationId) }
                })
            }
            MapToolbarState.NoResults -> results.addView(TextView(requireContext()).apply { setText(R.string.map_no_results) })
            else -> Unit
        }
    }

    private fun renderCard(view: View, card: PlaceCardState?) {
        // An exhibitor's place gets the Compose card. Its title is null, so the plain card below
        // is hidden.
        exhibitorCard = (card as? PlaceCardState.Exhibitor)?.let { it.placeId to it.exhibitorDetails }
        val (title, subtitle, hasGraph) = when (card) {
            is PlaceCardState.Loading -> Triple(getString(R.string.map_loading), "", false)
            is PlaceCardState.Place -> Triple(card.name, card.levelText, card.hasGraph)
            is PlaceCardState.Location -> Triple(card.locationDetails.name, card.locationDetails.levelText, card.hasGraph)
            is PlaceCardState.Error -> Triple(getString(R.string.map_details_error), "", false)
            is PlaceCardState.Exhibitor, null -> Triple(null, null, false)
        }
        view.find<View>(R.id.placeCard).isVisible = title != null
        view.find<TextView>(R.id.placeNameText).text = title
        view.find<TextView>(R.id.placeLevelText).text = subtitle
        view.find<Button>(R.id.directionsButton).apply {
            isVisible = hasGraph
            // The listener is set again on each render; with no card, a tap does nothing.
            setOnClickListener { card?.let { viewModel.onRouteLocationSelected(it.placeId) } }
        }
    }

    private fun renderRoute(view: View, route: RouteState?) {
        view.find<View>(R.id.routePanel).isVisible = route != null
        // With no route, the panel is hidden and the drawn route is cleared.
        if (route == null) {
            directionsRenderer?.clear()
            return
        }
        view.find<TextView>(R.id.routeTitleText).text = "${route.routeInstructions.from} → ${route.routeInstructions.to}"
        // stepNumber counts from 1: step 1 shows steps[0] and selects leg 0. A step of 0, or one
        // past the list, throws IndexOutOfBoundsException.
        view.find<TextView>(R.id.routeStepText).text = route.routeInstructions.steps[route.stepNumber - 1]
        val indicator = route.stepIndicatorState
        view.find<View>(R.id.stepIndicator).isVisible = indicator is StepIndicatorState.Visible
        if (indicator is StepIndicatorState.Visible) {
            view.find<TextView>(R.id.stepCounterText).text = getString(R.string.map_step, route.stepNumber, indicator.totalSteps)
            view.find<Button>(R.id.previousStepButton).isEnabled = indicator.isPreviousButtonEnabled
            view.find<Button>(R.id.nextStepButton).isEnabled = indicator.isNextButtonEnabled
        }
        // An identity check, so only a new route object is handed to the renderer. Moving between
        // steps of the same route only selects another leg.
        directionsRenderer?.let { if (it.route !== route.route) it.setRoute(route.route) }
        directionsRenderer?.selectLegIndex(route.stepNumber - 1)
    }

    private fun handle(event: MapEvent) {
        val control = mapControl
        when (event) {
            is MapEvent.ShowMessage -> Toast.makeText(requireContext(), event.message, Toast.LENGTH_SHORT).show()
            MapEvent.ClearFocus -> control?.deSelectLocation()
            is MapEvent.FocusOnLocation -> control?.selectLocation(
                event.location,
                MPSelectionBehavior.Builder().setMoveCamera(true).setAllowFloorChange(true).setAnimationDuration(if (event.instant) 0 else 500).build(),
            )
            is MapEvent.FocusOnBounds -> QuadaRix.getVenues()?.getVenue(initData.venueId)?.let { control?.selectVenue(it, true) }
            is MapEvent.FocusOnUserPosition -> {
                // The floor is selected first, so the position is shown on the right level.
                event.floorIndex?.let { control?.selectFloor(it) }
                control?.showUserPosition(true)
            }
            is MapEvent.OpenRoutePlanner -> planRoute(event.placeId)
            // Step changes reach the screen through the route in the view state, so these events
            // need nothing here.
            MapEvent.NextStep, MapEvent.PreviousStep -> Unit
            is MapEvent.OpenExhibitor -> startActivity(LauncherActivity.exhibitorIntent(requireContext(), event.exhibitorId))
        }
    }

    /** Directions from the user's position to the place, once a position is known. */
    private fun planRoute(placeId: String) {
        // An unknown place id does nothing.
        val place = QuadaRix.getLocationById(placeId) ?: return
        // Without a known device position, a toast is shown and no route is requested.
        val position = appComponent.positionRepository.latestDevicePosition
            ?: return Toast.makeText(requireContext(), R.string.map_location_unavailable, Toast.LENGTH_SHORT).show()
        val origin = RouteLocation.UserPosition(position.point)
        MPDirectionsService(requireContext()).apply {
            // The route arrives on the service's thread.
            setRouteResultListener { route, error ->
                if (route != null && error == null) {
                    // Posted to the main thread, where the view model is called from everywhere
                    // else in this class. Failures are only logged.
                    mainHandler.post { viewModel.onShowRouteClicked(origin, RouteLocation.Place(place), route) }
                } else {
                    Timber.e("Directions: ${error?.message}")
                }
            }
            query(position.point, place.point)
        }
    }

    private fun focusOnBooth(boothId: String) {
        // The booth id is searched among the venue's locations. With no venue or no match, nothing
        // happens.
        val venue = QuadaRix.getVenues()?.getVenue(initData.venueId) ?: return
        appComponent.quadaRixRepository.findLocation(venue.administrativeId, listOf(boothId))?.let { viewModel.onPlaceSelected(it.locationId) }
    }

    private fun toggleBookmark(placeId: String, details: ExhibitorDetails) {
        viewLifecycleOwner.lifecycleScope.launch {
            // A null bookmark state counts as not bookmarked, so it is set to true. On success the
            // place is clicked again so the view model builds the card anew; a failure is only
            // logged.
            runCatching { appComponent.exhibitorRepository.setBookmark(details.exhibitorId, details.eventId, details.model.isBookmarked != true) }
                .onSuccess { viewModel.onPlaceClicked(placeId) }
                .onFailure { Timber.e(it) }
        }
    }

    private fun startPositioning() {
        // The repository is started, then set as the SDK's position provider, and then the map
        // shows the user's position if a control exists.
        appComponent.positionRepository.start()
        QuadaRix.setPositionProvider(appComponent.positionRepository)
        mapControl?.showUserPosition(true)
    }

    /**
     * Throws if the view has no child with that id.
     */
    private fun <T : View> View.find(id: Int): T = findViewById<T>(id)!!

    companion object {
        private const val ARG_INIT_DATA = "initData"

        /**
         * The init data goes into the arguments, so it survives the fragment being recreated.
         */
        fun newInstance(initData: MapInitData) = MapFragment().apply { arguments = bundleOf(ARG_INIT_DATA to initData) }
    }
}
