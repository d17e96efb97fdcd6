/*
 * Turns people-view searches and filter views into analytics events named people_view_searched and
 * people_view_filtered, each tagged with where it happened.
 */
package com.dravono.apps.feature.people.list

import analytics.Analytics
import analytics.AnalyticsEvent
import com.dravono.apps.core.data.model.ContentContext

/** Tracks the searches and the filters used on a people view. */
class PeopleViewAnalyticsUseCase(private val analytics: Analytics) {

    fun queryChanged(contentContext: ContentContext, viewId: String, query: String) =
        analytics.track(PeopleViewEvent("people_view_searched", contentContext, viewId, "query" to query))

    fun filterViewed(contentContext: ContentContext, viewId: String, filterId: String) =
        analytics.track(PeopleViewEvent("people_view_filtered", contentContext, viewId, "filterId" to filterId))

    private data class PeopleViewEvent(
        override val name: String,
        val contentContext: ContentContext,
        val viewId: String,
        val value: Pair<String, String>,
    ) : AnalyticsEvent {
        // Built anew on each read: eventId or communityId by context, then viewId, then the extra
        // pair. A search for ann in event e1, view v1 gives eventId=e1, viewId=v1, query=ann.
        override val properties: Map<String, String>
            get() = mapOf(
                when (contentContext) {
                    is ContentContext.Event -> "eventId" to contentContext.eventId
                    is ContentContext.Community -> "communityId" to contentContext.communityId
                },
                "viewId" to viewId,
                value,
            )
    }
}
