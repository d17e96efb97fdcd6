package com.dravono.apps.core.data

import analytics.Analytics
import analytics.AnalyticsEvent
import com.dravono.apps.core.data.model.ContentContext

/** Tracks a screen view in the form that fits the content context: none, a community's or an event's. */
class AnalyticsContextUseCase(private val analytics: Analytics) {

    suspend fun trackScreenView(
        contentContext: ContentContext?,
        withoutContext: () -> AnalyticsEvent,
        forCommunity: (communityId: String) -> AnalyticsEvent,
        forEvent: (eventId: String) -> AnalyticsEvent,
    ) {
        analytics.track(
            when (contentContext) {
                null -> withoutContext()
                is ContentContext.Community -> forCommunity(contentContext.communityId)
                is ContentContext.Event -> forEvent(contentContext.eventId)
            }
        )
    }
}
