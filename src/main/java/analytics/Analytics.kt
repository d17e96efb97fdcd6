package analytics

/** One analytics event: its name and its properties. */
interface AnalyticsEvent {
    val name: String
    val properties: Map<String, String>
}

/** Sends analytics events. */
interface Analytics {
    fun track(event: AnalyticsEvent)
}
