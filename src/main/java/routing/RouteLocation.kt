package routing

import com.quadarix.core.MPLocation
import com.quadarix.core.MPPoint

/** An end of a route: the user's position, or a place. */
sealed interface RouteLocation {
    val point: MPPoint

    data class UserPosition(override val point: MPPoint) : RouteLocation
    data class Place(val location: MPLocation) : RouteLocation {
        override val point: MPPoint get() = location.point
    }
}
