package resources

import com.dravono.apps.R

/**
 * The app's shared strings.
 */
object CommonStrings {
    val sent = R.string.sent
    val received = R.string.received
    val connected = R.string.connected
    val confirmed = R.string.confirmed
    val noAggregationTitle = R.string.no_aggregation_title
    val yesterday = R.string.yesterday
    val just_now = R.string.just_now
    val time_ago = R.string.time_ago
}
