package com.dravono.apps.maps

import android.os.Parcelable
import kotlinx.parcelize.Parcelize
import mapinit.MapFocusTarget

/**
 * What the map screen opens on: the venue [venueId] for the event [eventId] (none: its community), under [pageTitle];
 * [positioningKey] names the event's positioning (none: no my-location button); [focusTarget] the place or route it
 * shows first.
 */
@Parcelize
data class MapInitData(
    val venueId: String,
    val eventId: String?,
    val pageTitle: String,
    val positioningKey: String?,
    val focusTarget: MapFocusTarget?,
) : Parcelable
