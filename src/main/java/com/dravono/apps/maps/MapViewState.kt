package com.dravono.apps.maps

import com.quadarix.core.MPLocation
import com.quadarix.core.MPRoute
import com.quadarix.core.models.MPLatLngBounds
import details.ExhibitorDetails
import details.LocationDetails
import details.PlaceType
import details.RouteInstructions

/** The map screen's state: the venue loads, is not found, or shows ([Content]). */
sealed interface MapViewState {
    object Idle : MapViewState
    object Loading : MapViewState
    object VenueNotFound : MapViewState

    data class Content(
        val pageTitle: String,
        val venueBounds: MPLatLngBounds?,
        val hasOutdoorLocationButton: Boolean,
        val selectedFloorIndex: Int?,
        val locationButtonState: LocationButtonState,
        val isMapInteractionEnabled: Boolean,
        val selectedPlaceCardState: PlaceCardState? = null,
        val mapToolbarState: MapToolbarState = MapToolbarState.Default,
        val routeState: RouteState? = null,
    ) : MapViewState
}

/** The my-location button: hidden (no positioning), asking for permission, ready, without a position, or following it. */
enum class LocationButtonState { Hidden, RequiresPermission, Available, Unavailable, Following }

/** The toolbar: its title, or a search's results, or that a search found nothing. */
sealed interface MapToolbarState {
    object Default : MapToolbarState
    object NoResults : MapToolbarState
    data class SearchResults(val results: List<MPLocation>) : MapToolbarState
}

/** The card of the place selected on the map (by its map location id); [hasGraph]: directions can be asked for. */
sealed interface PlaceCardState {
    val placeId: String

    data class Loading(override val placeId: String) : PlaceCardState
    data class Place(val name: String, override val placeId: String, val levelText: String, val hasGraph: Boolean) : PlaceCardState
    data class Exhibitor(override val placeId: String, val exhibitorDetails: ExhibitorDetails, val hasGraph: Boolean) : PlaceCardState
    data class Location(override val placeId: String, val locationDetails: LocationDetails, val hasGraph: Boolean) : PlaceCardState
    data class Error(override val placeId: String, val placeType: PlaceType) : PlaceCardState
}

/** A route shown, at its step [stepNumber] (1-based, one step a leg). */
data class RouteState(
    val route: MPRoute,
    val stepNumber: Int,
    val stepIndicatorState: StepIndicatorState,
    val routeInstructions: RouteInstructions,
)

/** The route's step buttons: hidden for a one-leg route. */
sealed interface StepIndicatorState {
    object Hidden : StepIndicatorState
    data class Visible(val totalSteps: Int, val isNextButtonEnabled: Boolean, val isPreviousButtonEnabled: Boolean) : StepIndicatorState
}
