package com.dravono.apps.core.data.model.exhibitor

import domain.Aggregation

/** An exhibitor as lists show it. [eventId] is the event its booth and bookmark belong to. */
data class ExhibitorSummary(
    val id: String,
    val name: String,
    val thumbnailPhotoURL: String?,
    val boothNumber: String?,
    val aggregation: Aggregation?,
    val eventId: String?,
    val isBookmarked: Boolean,
) {
    /** A recommended exhibitor with its bookmark. */
    data class Item(val exhibitorSummary: ExhibitorSummary, val bookmarkSummary: BookmarkSummary)

    data class BookmarkSummary(val isBookmarked: Boolean)
}
