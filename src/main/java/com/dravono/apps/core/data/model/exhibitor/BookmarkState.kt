package com.dravono.apps.core.data.model.exhibitor

/** An exhibitor bookmarked or not, in an event (or, with no event, in its community). */
data class BookmarkState(val exhibitorId: String, val eventId: String?, val isBookmarked: Boolean)
