package mapinit

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/** What the map shows first: a route between places (by external id), a place (by external id), or a place by name. */
sealed interface MapFocusTarget : Parcelable {
    @Parcelize
    data class Route(val originId: String?, val destinationId: String?) : MapFocusTarget

    @Parcelize
    data class Place(val externalId: String) : MapFocusTarget

    @Parcelize
    data class PlaceName(val name: String) : MapFocusTarget
}
