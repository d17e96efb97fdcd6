package details

import exhibitor.ExhibitorDetailsModel

/** The exhibitor of a place on the map: its details and the level its place is on. */
data class ExhibitorDetails(val model: ExhibitorDetailsModel, val levelText: String) {
    val exhibitorId: String get() = model.key.exhibitorId
    val eventId: String? get() = model.key.eventId
}
