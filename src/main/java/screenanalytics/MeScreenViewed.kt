package screenanalytics

import analytics.AnalyticsEvent

/** The Me screen came into view, with no context, in a community or in an event. */
sealed class MeScreenViewed(override val properties: Map<String, String>) : AnalyticsEvent {
    override val name = "me_screen_viewed"

    data object WithoutContext : MeScreenViewed(emptyMap())
    data class ForCommunity(val communityId: String) : MeScreenViewed(mapOf("communityId" to communityId))
    data class ForEvent(val eventId: String) : MeScreenViewed(mapOf("eventId" to eventId))
}
