/*
 * Tells exhibitor screens whether they list an event's or a community's exhibitors. Because it is
 * Parcelable, it can travel in fragment arguments.
 */
package com.dravono.apps.feature.exhibitors.list

import android.os.Parcelable

import androidx.annotation.Keep

import kotlinx.parcelize.Parcelize

@Keep
sealed class ExhibitorListContext : Parcelable {
    @Parcelize
    data class Event(val eventId: String) : ExhibitorListContext()

    @Parcelize
    data class Community(val communityId: String) : ExhibitorListContext()
}
