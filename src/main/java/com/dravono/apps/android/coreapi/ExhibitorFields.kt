package com.dravono.apps.android.coreapi

/** The fields the app reads of a Core_Exhibitor in an exhibitors view; [aggregation] is the header it is listed under. */
data class ExhibitorFields(
    val id: String,
    val name: String,
    val logoUrl: String?,
    val booth: String?,
    val aggregation: String?,
    val eventId: String?,
    val isBookmarked: Boolean,
) {
    companion object {
        const val SELECTION = "id name logoUrl booth aggregation eventId isBookmarked"

        internal fun read(map: Map<String, Any?>) = ExhibitorFields(
            map.string("id")!!, map.string("name")!!, map.string("logoUrl"), map.string("booth"),
            map.string("aggregation"), map.string("eventId"), map["isBookmarked"] as Boolean,
        )
    }
}
