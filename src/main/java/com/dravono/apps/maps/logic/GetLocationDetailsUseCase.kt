package com.dravono.apps.maps.logic

import com.quadarix.core.QuadaRix
import details.LocationDetails

/** The event location of a place (by its external id): its name, level and description from the map data. */
class GetLocationDetailsUseCase(private val levelTextCreator: LevelTextCreator) {
    suspend fun execute(locationId: String, eventId: String?): LocationDetails {
        val location = checkNotNull(QuadaRix.getLocationsByExternalIds(listOf(locationId)).orEmpty().firstOrNull()) { "No location $locationId" }
        return LocationDetails(locationId, location.name, levelTextCreator.create(location.floorName, location.floorIndex), location.description)
    }
}
