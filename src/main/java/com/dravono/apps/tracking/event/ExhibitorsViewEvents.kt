/*
 * Defines two analytics event families for exhibitors views. Each subclass passes its context key
 * ("eventId" or "communityId") and its id up to the base, which fixes name and properties when the
 * object is constructed.
 */
package com.dravono.apps.tracking.event

import analytics.AnalyticsEvent

/** A filter value chosen on an exhibitors view. */
sealed class ExhibitorsViewFilterEvent(contextKey: String, contextId: String, viewId: String, fieldValueId: String) :
    AnalyticsEvent {
    override val name = "exhibitors_view_filter"
    /**
     * For example, Event("e1", "v1", "f1") gives {eventId=e1, viewId=v1, fieldValueId=f1}.
     */
    override val properties = mapOf(contextKey to contextId, "viewId" to viewId, "fieldValueId" to fieldValueId)

    data class Event(val eventId: String, val viewId: String, val fieldValueId: String) :
        ExhibitorsViewFilterEvent("eventId", eventId, viewId, fieldValueId)

    data class Community(val communityId: String, val viewId: String, val fieldValueId: String) :
        ExhibitorsViewFilterEvent("communityId", communityId, viewId, fieldValueId)
}

/** A search run on an exhibitors view. */
sealed class ExhibitorsViewSearchEvent(contextKey: String, contextId: String, viewId: String, query: String) :
    AnalyticsEvent {
    override val name = "exhibitors_view_search"
    /**
     * Built like the filter's map, with the query in place of the field value.
     */
    override val properties = mapOf(contextKey to contextId, "viewId" to viewId, "query" to query)

    data class Event(val eventId: String, val viewId: String, val query: String) :
        ExhibitorsViewSearchEvent("eventId", eventId, viewId, query)

    data class Community(val communityId: String, val viewId: String, val query: String) :
        ExhibitorsViewSearchEvent("communityId", communityId, viewId, query)
}
