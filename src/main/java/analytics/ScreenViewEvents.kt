package analytics

/** A list view opened within an event. */
data class EventScreenViewEvent(val eventId: String, val viewId: String) : AnalyticsEvent {
    override val name = "event_view_screen_viewed"
    override val properties = mapOf("eventId" to eventId, "viewId" to viewId)
}

/** A list view opened outside an event (a community's). */
data class DefaultScreenViewEvent(val contextId: String, val viewId: String) : AnalyticsEvent {
    override val name = "view_screen_viewed"
    override val properties = mapOf("contextId" to contextId, "viewId" to viewId)
}
