package com.dravono.apps.android.coreapi.fragment

import com.apollographql.apollo.api.Fragment
import com.dravono.apps.android.coreapi.objects
import com.dravono.apps.android.coreapi.string

/** The fragment BasicEventExhibitorInfo: an exhibitor's basic info and what it has at one event. */
data class BasicEventExhibitorInfo(
    val withEvent: WithEvent?,
    val basicExhibitorInfo: BasicExhibitorInfo,
) : Fragment.Data {

    /** BasicExhibitorWithEvent: the bookmark and the booths at the event. */
    data class WithEvent(val isBookmarked: Boolean?, val booths: List<Booth>)

    data class Booth(val id: String, val name: String)

    companion object {
        @Suppress("UNCHECKED_CAST")
        internal fun read(map: Map<String, Any?>) = BasicEventExhibitorInfo(
            (map["withEvent"] as Map<String, Any?>?)?.let { event ->
                WithEvent(event["isBookmarked"] as Boolean?, event.objects("booths").map { Booth(it.string("id")!!, it.string("name")!!) })
            },
            BasicExhibitorInfo.read(map),
        )
    }
}
