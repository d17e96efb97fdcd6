/*
 * Drives a venue map screen by turning user actions and data lookups into a MapViewState and into
 * one-shot events for the screen. populate() loads the venue from QuadaRixRepository. On success,
 * onVenueLoaded builds the Content state, sends the first camera focus, starts the
 * positioning-config fetch and starts observing position updates. Almost every later change goes
 * through updateState, which applies only while the current state is Content, so calls made while
 * the state is Idle, Loading or VenueNotFound are dropped. Place-detail fetches run as cancellable
 * jobs, and the isRouteShowing flag switches between browsing and route mode.
 */
package com.dravono.apps.maps

import androidx.lifecycle.LiveData
import androidx.lifecycle.viewModelScope
import com.quadarix.core.MPLocation
import com.quadarix.core.MPRoute
import com.quadarix.core.MPVenue
import com.dravono.apps.core.common.StringResourceProvider
import com.dravono.apps.core.common.onResult
import com.dravono.apps.core.ui.base.BaseDependencies
import com.dravono.apps.core.ui.base.BaseViewModel
import com.dravono.apps.maps.logic.ExternalId
import com.dravono.apps.maps.logic.ExternalIdDetector
import com.dravono.apps.maps.logic.GetExhibitorDetailsUseCase
import com.dravono.apps.maps.logic.GetLocationDetailsUseCase
import com.dravono.apps.maps.logic.LevelTextCreator
import com.dravono.apps.maps.logic.QuadaRixRepository
import com.dravono.apps.maps.logic.SearchUseCase
import com.dravono.apps.maps.positioning.PositionRepository
import com.dravono.apps.maps.positioning.PositioningProviderConfig
import dagger.assisted.Assisted
import dagger.assisted.AssistedFactory
import dagger.assisted.AssistedInject
import details.ExhibitorDetails
import details.PlaceType
import details.RouteInstructions
import feedback.MapFeedbackStorageManager
import kotlinx.coroutines.Job
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import livedata.DeliveryMode
import livedata.SingleLiveEvent
import locationservice.LocationServiceRepository
import locationservice.LocationStatus
import mapinit.MapFocusTarget
import routing.RouteLocation
import tracking.MapViewedEvent
import tracking.Tracker
import tracking.TrackingEvent
import tracking.TrackingProperty

/**
 * The per-screen MapInitData comes through the assisted factory, and every other collaborator is
 * injected.
 */
class MapViewModel @AssistedInject constructor(
    baseDependencies: BaseDependencies,
    @Assisted private val mapInitData: MapInitData,
    private val quadaRixRepository: QuadaRixRepository,
    private val searchUseCase: SearchUseCase,
    private val externalIdDetector: ExternalIdDetector,
    private val stringResourceProvider: StringResourceProvider,
    private val routeTextConverter: RouteTextConverter,
    private val levelTextCreator: LevelTextCreator,
    private val getExhibitorDetailsUseCase: GetExhibitorDetailsUseCase,
    private val getLocationDetailsUseCase: GetLocationDetailsUseCase,
    private val locationServiceRepository: LocationServiceRepository,
    private val positionRepository: PositionRepository,
    private val mapFeedbackStorageManager: MapFeedbackStorageManager,
    private val tracker: Tracker<TrackingEvent, TrackingProperty>,
) : BaseViewModel<MapViewState>(baseDependencies) {

    @AssistedFactory
    interface MapViewModelFactory {
        fun create(mapInitData: MapInitData): MapViewModel
    }

    private companion object

    /**
     * Kept so that cancelAllJobs can stop an in-flight exhibitor fetch before a new selection or
     * on stop, so an older result cannot replace the newer card.
     */
    private var exhibitorDetailsJob: Job? = null
    private var locationDetailsJob: Job? = null
    /**
     * Cancelled and replaced on each venue load, so repeated populate calls never leave more than
     * one position collector running.
     */
    private var observePositionChangesJob: Job? = null
    /**
     * Holds null when the venue was not found; it supplies the bounds for search and for the
     * user-position check, and it feeds hasGraph.
     */
    private var loadedVenue: MPVenue? = null
    /**
     * Holds the last floor reported by onFloorChanged; a later populate falls back to it when no
     * default location applies.
     */
    private var pendingFloorIndex: Int? = null
    /**
     * Set by onShowRouteClicked and cleared by onStart and onRouteCleared. While it is true, place
     * taps are ignored and the back action leaves route mode instead of closing the map.
     */
    private var isRouteShowing = false
    /**
     * Set when the camera follows the user; onVenueReentered consumes it once and refreshes the
     * button.
     */
    private var needsToRefreshLocationService = false
    /**
     * Stays true only until the first populate returns; default-location lookup and the initial
     * focus happen only while it is true.
     */
    private var isFirstLoad = true
    /**
     * Makes recordMapVisit run at most once per view model, even though onStart can run many
     * times.
     */
    private var hasShownFeedback = false
    /**
     * Stays null until the fetch succeeds, and also after a failed fetch; while it is null the
     * location button is Hidden.
     */
    private var providerConfig: PositioningProviderConfig? = null

    private val _events = SingleLiveEvent<MapEvent>(DeliveryMode.PreferFirstObserver)
    val events: LiveData<MapEvent> = _events

    /**
     * The flag is true when sent from a location-button tap with permission denied or location
     * disabled, and false when sent after the initial config fetch.
     */
    private val _cameraEvents = SingleLiveEvent<PositioningProviderEvent>(DeliveryMode.PreferFirstObserver)
    val cameraEvents: LiveData<PositioningProviderEvent> = _cameraEvents

    /**
     * Carries only CloseMapEvent, which onRouteCleared emits when no route is showing.
     */
    private val _singleEvents = SingleLiveEvent<CloseMapEvent>()
    val singleEvents: LiveData<CloseMapEvent> = _singleEvents


    /**
     * Setting Idle means updateState ignores every update until populate sets Content again.
     */
    fun onStart() {
        isRouteShowing = false
        ensureFeedbackShown()
        setState(MapViewState.Idle)
    }

    fun showLoading() {
        setState(MapViewState.Loading)
    }

    fun onScreenShown() {
        refreshLocationButtonState()
    }

    fun onLocationPermissionResult() {
        refreshLocationButtonState()
    }

    /**
     * Clearing the card has an effect only when the state is still Content.
     */
    fun onStop() {
        cancelAllJobs()
        updateState { it.copy(selectedPlaceCardState = null) }
    }

    /**
     * The venue lookup is synchronous. isFirstLoad is cleared only after onVenueLoaded, so the
     * first call still sees true for default focus and floor selection.
     */
    fun populate() {
        val venue = quadaRixRepository.getVenue(mapInitData.venueId)
        loadedVenue = venue
        if (venue != null) onVenueLoaded(venue)
        else setState(MapViewState.VenueNotFound)
        isFirstLoad = false
    }

    private fun ensureFeedbackShown() {
        if (hasShownFeedback) return
        mapFeedbackStorageManager.recordMapVisit()
        hasShownFeedback = true
    }

    /**
     * Does nothing unless handleIsWithinVenueBounds set the flag; the flag is reset before the
     * refresh, so each focus on the user triggers at most one refresh.
     */
    fun onVenueReentered() {
        if (needsToRefreshLocationService){
            needsToRefreshLocationService = false;
            refreshLocationButtonState()
        }
    }

    /**
     * Permission and disabled-location cases only re-send the provider config with the flag set to
     * true, and only when a config was loaded; Available goes on to the bounds check.
     */
    fun onLocationButtonActivated() {
        when (val status = locationServiceRepository.getLocationStatus()) {
            LocationStatus.PermissionDenied, LocationStatus.LocationDisabled -> {
                providerConfig?.let {
                    _cameraEvents.value = PositioningProviderEvent(it, true)
                }
            }
            LocationStatus.Unavailable -> {
                _events.value = MapEvent.ShowMessage(R.string.map_location_unavailable)
            }

            is LocationStatus.Available -> {
                handleIsWithinVenueBounds(status)
            }
        }
    }

    /**
     * When no venue is loaded or it has no bounds, the comparison with true fails and the
     * outside-venue message is shown.
     */
    private fun handleIsWithinVenueBounds(status: LocationStatus.Available) {
        val venueBounds = loadedVenue?.bounds
        if (venueBounds?.contains(status.position.latLng) == true) {
            needsToRefreshLocationService = true
            _events.value = MapEvent.FocusOnUserPosition(status.position.latLng, status.position.floorIndex)
            updateState { it.copy(locationButtonState = LocationButtonState.Following) }
        } else {
            _events.value = MapEvent.ShowMessage(R.string.map_location_outside_venue)
        }
    }

    /**
     * A blank query, such as "  ", clears the card and resets the toolbar. Any other query
     * searches for at most 15 results within the venue bounds, which are null if no venue is
     * loaded.
     */
    fun onSearchExecuted(query: String) {
        when {
            query.isBlank() -> updateState {
                it.copy(selectedPlaceCardState = null, mapToolbarState = MapToolbarState.Default)
            }
            else -> {
                val venueBounds = loadedVenue?.bounds
                searchUseCase.search(query, 15, venueBounds).onResult { results ->
                    updateState {
                        it.copy(
                            mapToolbarState = if (results.isEmpty()) {
                                MapToolbarState.NoResults
                            } else {
                                MapToolbarState.SearchResults(results)
                            }
                        )
                    }
                }
            }
        }
    }

    fun onSearchClosed() {
        updateState { it.copy(mapToolbarState = MapToolbarState.Default) }
    }

    /**
     * An id with no matching location is ignored without feedback.
     */
    fun onPlaceClicked(placeId: String) {
        val location = quadaRixRepository.getLocation(placeId) ?: return
        onPlaceSelected(location)
    }

    /**
     * Jobs are cancelled even in route mode, before the early return. The detected external id
     * then picks an exhibitor fetch, a location fetch, or a plain card when no id is found.
     */
    fun onPlaceSelected(place: MPLocation) {
        cancelAllJobs()
        if (isRouteShowing)
            return
        when (val result = externalIdDetector.detect(place.externalId)) {
            is ExternalId.Exhibitor -> fetchExhibitorDetails(place, result.id)
            is ExternalId.Location -> fetchLocationDetails(place, result.id)
            null -> showPlaceCard(place)
        }
    }

    /**
     * Shows a Loading card keyed by the map location id, then replaces it with an Exhibitor or an
     * Error card. A CancellationException is filtered out, so cancelling the job never shows an
     * error card.
     */
    private fun fetchExhibitorDetails(place: MPLocation, exhibitorId: String) {
        updateState { it.copy(selectedPlaceCardState = PlaceCardState.Loading(place.locationId)) }
        exhibitorDetailsJob = viewModelScope.launch {
            runCatching {
                getExhibitorDetailsUseCase.execute(place.floorName, place.floorIndex, exhibitorId, mapInitData.eventId)
            }.onSuccess { exhibitorDetails ->
                updateState {
                    it.copy(
                        selectedPlaceCardState = PlaceCardState.Exhibitor(
                            place.locationId,
                            exhibitorDetails,
                            hasGraph()
                        ),
                    )
                }
            }.onFailure { throwable ->
                if (throwable !is CancellationException) {
                    updateState {
                        it.copy(selectedPlaceCardState = PlaceCardState.Error(
                            place.locationId,
                            PlaceType.Exhibitor
                        ))
                    }
                }
            }
        }
    }

    /**
     * The detected external id is sent to the use case, while the card stays keyed by the map
     * location id; the success, error and cancellation handling mirrors the exhibitor fetch.
     */
    private fun fetchLocationDetails(place: MPLocation, locationId: String) {
        updateState { it.copy(selectedPlaceCardState = PlaceCardState.Loading(place.locationId)) }
        locationDetailsJob = viewModelScope.launch {
            runCatching {
                getLocationDetailsUseCase.execute(locationId, mapInitData.eventId)
            }.onSuccess { locationDetails ->
                updateState {
                    it.copy(
                        selectedPlaceCardState = PlaceCardState.Location(
                            place.locationId,
                            locationDetails,
                            hasGraph()
                        )
                    )
                }
            }.onFailure { throwable ->
                if (throwable !is CancellationException) {
                    updateState {
                        it.copy(selectedPlaceCardState = PlaceCardState.Error(
                            place.locationId,
                            PlaceType.Location
                        ))
                    }
                }
            }
        }
    }

    /**
     * Resets the toolbar, then emits ClearFocus followed by an instant FocusOnLocation; unknown
     * ids are ignored.
     */
    fun onPlaceSelected(locationId: String) {
        val location = quadaRixRepository.getLocation(locationId) ?: return
        updateState { it.copy(mapToolbarState = MapToolbarState.Default) }
        _events.value = MapEvent.ClearFocus
        _events.value = MapEvent.FocusOnLocation(instant = true, location = location)
    }

    fun onRouteLocationSelected(placeId: String) {
        _events.value = MapEvent.OpenRoutePlanner(placeId, mapInitData.venueId)
    }

    /**
     * Step numbers are 1-based and the total is the number of route legs. For a 3-leg route the
     * state opens at step 1 with Visible(3, next enabled, previous disabled), and it also clears
     * the place card and hides the outdoor button.
     */
    fun onShowRouteClicked(
        fromLocation: RouteLocation,
        toLocation: RouteLocation,
        route: MPRoute
    ) {
        isRouteShowing = true
        val totalSteps = route.legs.size
        val routeInstructions: RouteInstructions = routeTextConverter.convert(
            fromLocation = fromLocation,
            toLocation = toLocation,
            route = route
        )
        val selectedStepNumber = 1
        updateState {
            it.copy(
                pageTitle = stringResourceProvider.getString(R.string.map_route_title),
                hasOutdoorLocationButton = false,
                selectedPlaceCardState = null,
                routeState = RouteState(
                    route = route,
                    stepNumber = selectedStepNumber,
                    stepIndicatorState = createStepIndicator(totalSteps, selectedStepNumber),
                    routeInstructions = routeInstructions
                )
            )
        }
    }

    /**
     * Acts as the back action: it leaves route mode and restores the title and outdoor button when
     * a route is showing, and otherwise asks the screen to close.
     */
    fun onRouteCleared() {
        when (isRouteShowing) {
            true -> {
                updateState {
                    it.copy(
                        pageTitle = mapInitData.pageTitle,
                        hasOutdoorLocationButton = quadaRixRepository.hasOutdoorLocationButton(),
                        routeState = null
                    )
                }
                isRouteShowing = false
            }

            false -> {
                _singleEvents.value = CloseMapEvent
            }
        }
    }

    /**
     * The given value replaces the current step number directly, after clamping to the range 1 to
     * the number of legs.
     */
    fun onFirstRouteStepSelected(stepIndex: Int) {
        onRouteStepSelected { stepIndex }
    }

    /**
     * PreviousStep is emitted even when the step was already 1 and clamping left it unchanged.
     */
    fun onPreviousRouteStepSelected() {
        moveRouteStep(-1)
        _events.value = MapEvent.PreviousStep
    }

    fun onNextRouteStepSelected() {
        moveRouteStep(1)
        _events.value = MapEvent.NextStep
    }

    private fun moveRouteStep(difference: Int) {
        onRouteStepSelected { it + difference }
    }

    // Resolves the new step from the current one and clamps it to the route's legs.
    private fun onRouteStepSelected(indexResolver: (Int) -> Int) {
        // requireNotNull throws when no route state exists. Example: on step 3 of 3, a move of +1
        // resolves to 4, which is clamped back to 3, so the next button stays disabled.
        updateState {
            val currentRouteState = requireNotNull(it.routeState)
            val totalStepNumber = currentRouteState.route.legs.size
            val selectedStepNumber = indexResolver(currentRouteState.stepNumber).coerceIn(1, totalStepNumber)
            it.copy(
                routeState = currentRouteState.copy(
                    stepNumber = selectedStepNumber,
                    stepIndicatorState = createStepIndicator(totalStepNumber, selectedStepNumber)
                )
            )
        }
    }

    /**
     * A route with one leg hides the indicator. With 4 legs and step 4 selected, next is disabled
     * and previous is enabled.
     */
    private fun createStepIndicator(
        totalStepsNumber: Int,
        selectedStepNumber: Int,
    ): StepIndicatorState {
        return if (totalStepsNumber > 1) {
            val isPreviousButtonEnabled = selectedStepNumber > 1
            val isNextButtonEnabled = selectedStepNumber < totalStepsNumber
            StepIndicatorState.Visible(
                totalStepsNumber,
                isNextButtonEnabled,
                isPreviousButtonEnabled
            )
        } else {
            StepIndicatorState.Hidden
        }
    }

    fun onExhibitorDetailRequested(exhibitorDetails: ExhibitorDetails) {
        _events.value = MapEvent.OpenExhibitor(exhibitorDetails.exhibitorId, exhibitorDetails.eventId)
    }

    /**
     * The floor is stored as well as shown, so a later populate without a default location reopens
     * on it.
     */
    fun onFloorChanged(floorIndex: Int) {
        pendingFloorIndex = floorIndex
        updateState { it.copy(selectedFloorIndex = floorIndex) }
    }

    /**
     * Any camera extent change dismisses the open place card.
     */
    fun onVisibleExtentChanged() {
        updateState { it.copy(selectedPlaceCardState = null) }
    }

    fun disableMapInteraction() {
        updateState { it.copy(isMapInteractionEnabled = false) }
    }

    /**
     * The floor comes from the default location first, then from the pending floor, then from the
     * venue default. Interaction starts disabled whenever a focus target was given. Content is set
     * before focusing and fetching so that their later updateState calls take effect.
     */
    private fun onVenueLoaded(venue: MPVenue) {
        val defaultLocation = findDefaultLocation(venue)
        val pageTitle = mapInitData.pageTitle
        val venueBounds = venue.bounds
        val hasOutdoorLocationButton = quadaRixRepository.hasOutdoorLocationButton()
        val selectedFloorIndex = when {
            defaultLocation != null -> defaultLocation.floorIndex
            pendingFloorIndex != null -> pendingFloorIndex
            else -> venue.defaultFloor
        }
        val locationButtonState = buildLocationButtonState()
        setState(
            MapViewState.Content(
                pageTitle = pageTitle,
                venueBounds = venueBounds,
                hasOutdoorLocationButton = hasOutdoorLocationButton,
                selectedFloorIndex = selectedFloorIndex,
                locationButtonState = locationButtonState,
                isMapInteractionEnabled = mapInitData.focusTarget == null
            )
        )
        focusOnVenue(defaultLocation, venue)
        fetchPositioningProviderConfig()
        observePositionChanges()
        tracker.track(MapViewedEvent)
    }

    /**
     * Any throwable from the lookup leaves the config null, which keeps the button Hidden. A
     * loaded config is first sent to the camera with the flag set to false, and then the button
     * state is rebuilt.
     */
    private fun fetchPositioningProviderConfig() {
        viewModelScope.launch {
            providerConfig = try {
                quadaRixRepository.getPositioningProviderConfig(
                    mapInitData.eventId,
                    mapInitData.positioningKey
                )
            } catch (_: Throwable) {
                null
            }

            providerConfig?.let {
                _cameraEvents.value = PositioningProviderEvent(it, false)
            }
            refreshLocationButtonState()
        }
    }

    /**
     * Each position update only rebuilds the location button from the current status; it never
     * moves the camera.
     */
    private fun observePositionChanges() {
        observePositionChangesJob?.cancel()
        observePositionChangesJob = positionRepository.positionUpdates()
            .onEach { refreshLocationButtonState() }
            .launchIn(viewModelScope)
    }

    /**
     * Only the detail fetches are cancelled here; the config fetch and the position observer keep
     * running.
     */
    private fun cancelAllJobs() {
        exhibitorDetailsJob?.cancel()
        exhibitorDetailsJob = null
        locationDetailsJob?.cancel()
        locationDetailsJob = null
    }

    /**
     * Transforms only a Content state; in any other state the function is never called.
     */
    private fun updateState(function: (MapViewState.Content) -> MapViewState.Content) {
        val state = currentState
        if (state is MapViewState.Content) {
            setState(function(state))
        }
    }

    private fun refreshLocationButtonState() {
        updateState { it.copy(locationButtonState = buildLocationButtonState()) }
    }

    /**
     * With a config present, both permission denied and location disabled map to
     * RequiresPermission.
     */
    private fun buildLocationButtonState(): LocationButtonState {
        return if (providerConfig == null) LocationButtonState.Hidden
        else when (locationServiceRepository.getLocationStatus()) {
            LocationStatus.PermissionDenied -> LocationButtonState.RequiresPermission
            LocationStatus.LocationDisabled -> LocationButtonState.RequiresPermission
            is LocationStatus.Available -> LocationButtonState.Available
            LocationStatus.Unavailable -> LocationButtonState.Unavailable
        }
    }

    /**
     * Returns null after the first load. A route target searches for its non-null origin and
     * destination ids, and a place target searches for its external id. A name target is resolved
     * later in focusOnVenue by text search.
     */
    private fun findDefaultLocation(venue: MPVenue): MPLocation? {
        if (!isFirstLoad) {
            return null
        } else
            return when (val focusTarget = mapInitData.focusTarget) {
                is MapFocusTarget.Route -> quadaRixRepository.findLocation(
                    venue.administrativeId,
                    listOfNotNull(focusTarget.originId, focusTarget.destinationId)
                )

                is MapFocusTarget.Place -> quadaRixRepository.findLocation(
                    venue.administrativeId,
                    listOf(focusTarget.externalId)
                )

                is MapFocusTarget.PlaceName -> null

                null -> null
            }
    }

    /**
     * A default location takes precedence over the venue bounds, and nothing is focused when both
     * are null. A PlaceName target can emit another FocusOnLocation after the bounds focus.
     */
    private fun focusOnVenue(defaultLocation: MPLocation?, venue: MPVenue) {
        val venueBounds = venue.bounds
        if (isFirstLoad){
            defaultLocation?.also {
                _events.value = MapEvent.FocusOnLocation(instant = false, location = it)
            } ?: venueBounds?.also {
                _events.value = MapEvent.FocusOnBounds(bounds = it)
            }

            val focusTarget = mapInitData.focusTarget
            if (focusTarget is MapFocusTarget.PlaceName) {
                focusOnPlace(venue, focusTarget.name)
            }
        }
    }

    /**
     * Asks for a single result within the venue bounds and focuses on it; an empty result leaves
     * the camera unchanged.
     */
    private fun focusOnPlace(
        venue: MPVenue,
        placeNameToFocus: String
    ) {
        quadaRixRepository.searchLocations(placeNameToFocus, 1, venue.bounds).onResult { resultLocations ->
            resultLocations.firstOrNull()?.let {
                _events.value = MapEvent.FocusOnLocation(instant = false, location = it)
            }
        }
    }

    /**
     * Used when no external id is detected, so the card shows only the name and the level text
     * from the map data.
     */
    private fun showPlaceCard(place: MPLocation) {
        updateState {
            it.copy(
                selectedPlaceCardState = PlaceCardState.Place(
                    place.name,
                    place.locationId,
                    levelTextCreator.create(place.floorName, place.floorIndex),
                    hasGraph()
                )
            )
        }
    }

    /**
     * Returns false when no venue is loaded.
     */
    private fun hasGraph(): Boolean {
        return loadedVenue?.hasGraph() ?: false
    }
}
