// Stands for the analytics service the app sends its events to: a plain stand-in that logs each event
// and keeps them, in order, for whoever asks (tests, the start command's log).
package stubs.analytics

import analytics.Analytics
import analytics.AnalyticsEvent
import timber.log.Timber

class AnalyticsLog : Analytics {
    private val tracked = mutableListOf<AnalyticsEvent>()

    val events: List<AnalyticsEvent>
        get() = synchronized(tracked) { tracked.toList() }

    override fun track(event: AnalyticsEvent) {
        synchronized(tracked) { tracked += event }
        Timber.i("analytics %s %s", event.name, event.properties)
    }
}
