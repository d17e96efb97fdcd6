package com.dravono.apps.maps

import androidx.annotation.StringRes
import com.dravono.apps.maps.positioning.PositioningProviderConfig
import com.quadarix.core.MPLocation
import com.quadarix.core.models.MPLatLng
import com.quadarix.core.models.MPLatLngBounds

/** What the map screen is asked to do once. */
sealed interface MapEvent {
    data class ShowMessage(@StringRes val message: Int) : MapEvent
    data class FocusOnUserPosition(val latLng: MPLatLng, val floorIndex: Int?) : MapEvent
    object ClearFocus : MapEvent
    data class FocusOnLocation(val instant: Boolean, val location: MPLocation) : MapEvent
    data class FocusOnBounds(val bounds: MPLatLngBounds) : MapEvent
    data class OpenRoutePlanner(val placeId: String, val venueId: String) : MapEvent
    object PreviousStep : MapEvent
    object NextStep : MapEvent
    data class OpenExhibitor(val exhibitorId: String, val eventId: String?) : MapEvent
}

/** The positioning to start ([requestPermission]: ask for the location permission first). */
data class PositioningProviderEvent(val config: PositioningProviderConfig, val requestPermission: Boolean)

/** The map screen closes. */
object CloseMapEvent
