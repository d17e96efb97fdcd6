package com.dravono.apps.core.common

import java.time.ZonedDateTime

/** The current time, in the device's zone. */
open class DateProvider {
    open fun now(): ZonedDateTime = ZonedDateTime.now()
}
