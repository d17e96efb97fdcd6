package com.dravono.apps.core.data.model

/** One page of a paged list and the cursor of the page after it (none: the last page). */
data class PagedData<T>(val items: List<T>, val nextCursor: String?)
