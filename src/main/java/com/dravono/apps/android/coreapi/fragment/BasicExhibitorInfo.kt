/*
 * Holds the exhibitor fields of one fragment and reads them from a field map;
 * BasicEventExhibitorInfo.read hands it the same map it reads from.
 */
package com.dravono.apps.android.coreapi.fragment

import com.apollographql.apollo.api.Fragment
import com.dravono.apps.android.coreapi.string

/** The fields of the fragment BasicExhibitorInfo (on Core_Exhibitor) that the app reads. */
data class BasicExhibitorInfo(
    val id: String,
    val name: String,
    val logoUrl: String?,
    val type: String?,
    val groupBy: GroupBy?,
    val banner: Banner?,
    val isBookmarkedOnCommunityLevel: Boolean?,
) : Fragment.Data {

    data class GroupBy(val name: String)

    data class Banner(val imageUrl: String?)

    companion object {
        /**
         * `id` and `name` are required and fail the read when missing. A present `groupBy` also
         * needs its `name`, while a `banner` may lack its image. A non-boolean bookmark value
         * makes the cast throw.
         */
        @Suppress("UNCHECKED_CAST")
        internal fun read(map: Map<String, Any?>) = BasicExhibitorInfo(
            map.string("id")!!, map.string("name")!!, map.string("logoUrl"), map.string("type"),
            (map["groupBy"] as Map<String, Any?>?)?.let { GroupBy(it.string("name")!!) },
            (map["banner"] as Map<String, Any?>?)?.let { Banner(it.string("imageUrl")) },
            map["isBookmarkedOnCommunityLevel"] as Boolean?,
        )
    }
}
