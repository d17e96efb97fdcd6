package com.dravono.apps.feature.sessions.details

import actions.SessionButtons
import com.dravono.apps.core.data.model.video.UniversalVideoStream
import seats.StorageUtils
import java.time.ZonedDateTime

/** A session's summary: what its card shows. */
data class SessionSection(
    val title: String,
    val typeLabel: String?,
    val imageUrl: String?,
    val startsAt: ZonedDateTime,
    val endsAt: ZonedDateTime,
    /** The session has a time in the programme (else it is watched on demand). */
    val isScheduled: Boolean,
    val showTimeRange: Boolean,
    /** It overlaps another session the user bookmarked. */
    val hasTimeConflict: Boolean,
    /** It is streamed live. */
    val isLive: Boolean,
    val videoStream: UniversalVideoStream?,
    val place: SessionPlace,
    val seats: StorageUtils,
    val tags: List<String>?,
    val buttons: SessionButtons,
) {
    val hasVideo: Boolean get() = videoStream != null
}

/** Where a session takes place: nowhere named, a named place, or a place on the venue's map. */
sealed class SessionPlace {
    object NoPlace : SessionPlace()

    data class TextPlace(private val name: String) : SessionPlace() {
        fun label() = name
    }

    data class MapPlace(private val name: String, val locationId: String) : SessionPlace() {
        fun label() = name
    }
}
