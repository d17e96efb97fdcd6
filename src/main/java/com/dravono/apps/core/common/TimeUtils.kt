package com.dravono.apps.core.common

import java.time.ZonedDateTime

/** The clock the app reads: [DateProvider]. */
typealias AppClock = DateProvider

object TimeUtils {
    /** Something that ends at [endsAt] still goes on at [now]. */
    fun isOngoing(now: ZonedDateTime, endsAt: ZonedDateTime): Boolean = now.isBefore(endsAt)
}
