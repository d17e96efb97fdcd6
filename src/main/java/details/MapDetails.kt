package details

/** The kind of place whose details failed to load. */
enum class PlaceType { Exhibitor, Location }

/** An event location of a place on the map: its name, the level it is on and what it is. */
data class LocationDetails(val locationId: String, val name: String, val levelText: String, val description: String?)

/** A route in words: where it goes from and to, and one text a step (a leg of the route). */
data class RouteInstructions(val from: String, val to: String, val steps: List<String>)
