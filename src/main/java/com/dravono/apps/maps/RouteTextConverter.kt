package com.dravono.apps.maps

import com.dravono.apps.core.common.StringResourceProvider
import com.dravono.apps.maps.logic.LevelTextCreator
import com.quadarix.core.MPRoute
import details.RouteInstructions
import routing.RouteLocation
import kotlin.math.roundToInt

/** A route in words: its ends by name, and each leg as the level it is on and the metres it walks. */
class RouteTextConverter(private val stringResourceProvider: StringResourceProvider, private val levelTextCreator: LevelTextCreator) {
    fun convert(fromLocation: RouteLocation, toLocation: RouteLocation, route: MPRoute): RouteInstructions =
        RouteInstructions(
            name(fromLocation),
            name(toLocation),
            route.legs.map { leg -> "${levelTextCreator.create(null, leg.startPoint.floorIndex)}: ${leg.distance.roundToInt()} m" },
        )

    private fun name(location: RouteLocation) = when (location) {
        is RouteLocation.Place -> location.location.name
        is RouteLocation.UserPosition -> stringResourceProvider.getString(R.string.map_my_position)
    }
}
