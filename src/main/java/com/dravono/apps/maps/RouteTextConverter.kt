package com.dravono.apps.maps

import com.dravono.apps.core.common.StringResourceProvider
import com.dravono.apps.maps.logic.LevelTextCreator
import com.quadarix.core.MPRoute
import details.RouteInstructions
import routing.RouteLocation
import kotlin.math.roundToInt

/** A route in words: its ends by name, and each leg as the level it is on (or the levels it goes between) and the metres it walks. */
class RouteTextConverter(private val stringResourceProvider: StringResourceProvider, private val levelTextCreator: LevelTextCreator) {
    fun convert(fromLocation: RouteLocation, toLocation: RouteLocation, route: MPRoute): RouteInstructions =
        RouteInstructions(
            name(fromLocation),
            name(toLocation),
            route.legs.map { leg -> "${levels(leg.startPoint.floorIndex, leg.endPoint.floorIndex)}: ${leg.distance.roundToInt()} m" },
        )

    /** The level a leg walks on, or the levels it goes from and to. */
    private fun levels(start: Int, end: Int) = levelTextCreator.create(null, start) +
        if (end != start) " → ${levelTextCreator.create(null, end)}" else ""

    private fun name(location: RouteLocation) = when (location) {
        is RouteLocation.Place -> location.location.name
        is RouteLocation.UserPosition -> stringResourceProvider.getString(R.string.map_my_position)
    }
}
