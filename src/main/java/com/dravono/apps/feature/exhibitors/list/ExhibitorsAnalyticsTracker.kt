/*
 * Sends exhibitor filter and search analytics events. It picks the event or community variant from
 * the list context and passes the context's id along with the view id.
 */
package com.dravono.apps.feature.exhibitors.list

import com.dravono.apps.tracking.event.ExhibitorsViewFilterEvent
import com.dravono.apps.tracking.event.ExhibitorsViewSearchEvent

import analytics.Analytics

class ExhibitorsAnalyticsTracker(private val analytics: Analytics) {

    fun trackFilter(context: ExhibitorListContext, viewId: String, fieldValueId: String) {
        // The when covers both sealed subclasses, so each call sends exactly one event.
        when (context) {
            is ExhibitorListContext.Event -> {
                analytics.track(ExhibitorsViewFilterEvent.Event(context.eventId, viewId, fieldValueId))
            }
            is ExhibitorListContext.Community -> {
                analytics.track(ExhibitorsViewFilterEvent.Community(context.communityId, viewId, fieldValueId))
            }
        }
    }

    /**
     * Works the same way as trackFilter, but carries the search query instead of a field value id.
     */
    fun trackSearch(context: ExhibitorListContext, viewId: String, query: String) {
        when (context) {
            is ExhibitorListContext.Event -> {
                analytics.track(ExhibitorsViewSearchEvent.Event(context.eventId, viewId, query))
            }
            is ExhibitorListContext.Community -> {
                analytics.track(ExhibitorsViewSearchEvent.Community(context.communityId, viewId, query))
            }
        }
    }

}
