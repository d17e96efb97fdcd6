package com.dravono.apps.maps.logic

/** What a map place's external id names at the event: an exhibitor's booth, or an event location (a room). */
sealed interface ExternalId {
    data class Exhibitor(val id: String) : ExternalId
    data class Location(val id: String) : ExternalId
}

/**
 * Reads a map place's external id: `EX-…` is the booth of an exhibitor (the backend finds the exhibitor by its booth's
 * id), `MR-…` an event location; another or none names nothing at the event.
 */
class ExternalIdDetector {
    fun detect(externalId: String?): ExternalId? = when {
        externalId == null -> null
        externalId.startsWith("EX-") -> ExternalId.Exhibitor(externalId)
        externalId.startsWith("MR-") -> ExternalId.Location(externalId)
        else -> null
    }
}
