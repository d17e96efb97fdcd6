package com.dravono.apps.core.ui.utils

import java.time.ZonedDateTime

/**
 * Sets the date time to the end of the day: 23:59:59
 */
public fun ZonedDateTime.toEndOfDay(): ZonedDateTime = withHour(23).withMinute(59).withSecond(59)
