/*
 * Holds the session card's resource ids in three objects. Each property only forwards an id from
 * the generated R class, so a renamed or removed resource breaks these lines at compile time.
 */
package res

import com.dravono.apps.R

/** The session card's colours, icons and strings. */
object Colors {
    val accent = R.color.accent
    val mutedText = R.color.muted_text
    val primaryText = R.color.primary_text
    val secondaryText = R.color.secondary_text
}

object Drawables {
    val bookmarkFilled = R.drawable.ic_bookmarked
    val bookmarkOutline = R.drawable.ic_bookmark
    val watchFilled = R.drawable.ic_watched
    val watchOutline = R.drawable.ic_watch
}

object Strings {
    val timeRangeConnector = R.string.time_range_connector
    val durationSuffix = R.string.duration_suffix
    val startsAtPattern = R.string.starts_at_pattern
    val durationLeft = R.string.duration_left
    val defaultButtonLabel = R.string.default_discussion_label
    val unavailableLabel = R.string.unavailable_label
}
