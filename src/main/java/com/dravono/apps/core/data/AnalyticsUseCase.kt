package com.dravono.apps.core.data

import analytics.Analytics
import analytics.AnalyticsEvent
import com.dravono.apps.core.data.model.ContentContext

/** Tracks an event in the form that fits the content context: the event's, or the default one. */
class AnalyticsUseCase(private val analytics: Analytics) {

    suspend fun track(
        contentContext: ContentContext,
        eventFactory: (eventId: String) -> AnalyticsEvent,
        defaultFactory: (contextId: String) -> AnalyticsEvent,
    ) {
        analytics.track(
            when (contentContext) {
                is ContentContext.Event -> eventFactory(contentContext.eventId)
                is ContentContext.Community -> defaultFactory(contentContext.communityId)
            }
        )
    }
}
