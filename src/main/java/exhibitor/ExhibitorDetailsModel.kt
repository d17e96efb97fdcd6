package exhibitor

import kotlinx.collections.immutable.ImmutableList

/** An exhibitor at an event (no [eventId]: at its community). */
data class ExhibitorKey(val exhibitorId: String, val eventId: String?)

/** A booth of an exhibitor; its [id] is the map data's external id of the booth's place. */
data class BoothItem(val id: String, val name: String)

/** What the exhibitor details sheet shows of an exhibitor; [isBookmarked] null: no bookmark to show. */
data class ExhibitorDetailsModel(
    val key: ExhibitorKey,
    val bannerImageUrl: String?,
    val booths: ImmutableList<BoothItem>?,
    val logoImageUrl: String?,
    val name: String,
    val type: String?,
    val groupName: String?,
    val isBookmarked: Boolean?,
    val htmlDescription: String?,
)
