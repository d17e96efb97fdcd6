package tracking

import analytics.Analytics
import analytics.AnalyticsEvent

/** Tracks what the user sees of the app's recommendations. */
class AnalyticsTracker(private val analytics: Analytics) {

    /** A recommended person came into view, among the recommended [peopleIds]. */
    fun trackRecommendedPersonViewed(eventId: String?, personId: String, peopleIds: List<String>) =
        analytics.track(object : AnalyticsEvent {
            override val name = "recommended_person_viewed"
            override val properties = mapOf("eventId" to eventId.orEmpty(), "personId" to personId, "peopleIds" to peopleIds.joinToString(","))
        })
}
