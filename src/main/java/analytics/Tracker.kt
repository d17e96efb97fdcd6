package analytics

/** An action the user took, as analytics records it. */
interface AnalyticsAction : AnalyticsEvent

/** Sends actions of type [A] to the service [S]. */
interface Tracker<S, A> {
    fun track(action: A)
}

/** Sends the user's actions to the app's analytics. */
class AnalyticsActionTracker(private val analytics: Analytics) : Tracker<Analytics, AnalyticsAction> {
    override fun track(action: AnalyticsAction) = analytics.track(action)
}
