/*
 * Holds the person fields that the people view and person queries share. SELECTION is the request
 * text and read() is the parser for those same fields, so the two must change together.
 */
package com.dravono.apps.android.coreapi

/** The fields of a person the people screens read. */
data class PersonFields(
    val id: String,
    val userId: String?,
    val firstName: String,
    val lastName: String,
    val jobTitle: String?,
    val company: String?,
    val pictureUrl: String?,
    val status: String?,
    val isOnline: Boolean,
    val type: String?,
) {
    companion object {
        const val SELECTION = "id userId firstName lastName jobTitle company pictureUrl status isOnline type"

        /**
         * id, firstName and lastName are required and throw when null. isOnline is true only for a
         * JSON true, so null or absent reads as offline.
         */
        fun read(map: Map<String, Any?>) = PersonFields(
            map.string("id")!!, map.string("userId"), map.string("firstName")!!, map.string("lastName")!!,
            map.string("jobTitle"), map.string("company"), map.string("pictureUrl"), map.string("status"),
            map["isOnline"] == true, map.string("type"),
        )
    }
}
