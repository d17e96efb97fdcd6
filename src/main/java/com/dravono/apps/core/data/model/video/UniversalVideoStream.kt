package com.dravono.apps.core.data.model.video

import java.time.ZonedDateTime

/** A session's video stream at [url], starting at [startsAt] when it is scheduled. */
data class UniversalVideoStream(val url: String, val startsAt: ZonedDateTime?)
