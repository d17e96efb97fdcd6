/*
 * Picks one of three string patterns by which part is zero and fills in whole hours and leftover
 * minutes; seconds are dropped.
 */
package com.dravono.apps.core.ui.utils

import com.dravono.apps.R
import com.dravono.apps.core.common.StringResourceProvider
import java.time.Duration

/** A duration in whole hours and minutes: "1 h 30 min", "2 h", "45 min". */
class DurationFormatter(private val strings: StringResourceProvider) {

    fun format(duration: Duration): String {
        val hours = duration.toHours()
        // Minutes past the whole hour: 90 minutes gives hours 1 and minutes 30.
        val minutes = duration.toMinutes() % 60
        return when {
            // Anything under an hour uses the minutes pattern, so 40 seconds shows 0 minutes.
            hours == 0L -> strings.getString(R.string.duration_minutes).format(minutes)
            minutes == 0L -> strings.getString(R.string.duration_hours).format(hours)
            else -> strings.getString(R.string.duration_hours_minutes).format(hours, minutes)
        }
    }
}
