package tracking

import analytics.Analytics
import analytics.AnalyticsEvent

/** A property of a tracked event, by its key. */
interface TrackingProperty {
    val key: String
}

/** An event the app tracks: its name and properties. */
interface TrackingEvent {
    val name: String
    val properties: Map<TrackingProperty, String> get() = emptyMap()
}

/** The map screen was shown. */
object MapViewedEvent : TrackingEvent {
    override val name = "map_viewed"
}

/** Tracks events [E] with properties [P]. */
interface Tracker<E, P> {
    fun track(event: E)
}

/** Tracks the app's events through its analytics. */
class AnalyticsEventTracker(private val analytics: Analytics) : Tracker<TrackingEvent, TrackingProperty> {
    override fun track(event: TrackingEvent) = analytics.track(object : AnalyticsEvent {
        override val name = event.name
        override val properties = event.properties.mapKeys { it.key.key }
    })
}
