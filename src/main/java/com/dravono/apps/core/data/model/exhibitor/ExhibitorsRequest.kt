package com.dravono.apps.core.data.model.exhibitor

import filters.FilterGroup

/** A page of an exhibitors view: after [cursor] (the first page with none), matching [searchQuery] and [filters]. */
data class ExhibitorsRequest(
    val viewId: String,
    val cursor: String?,
    val searchQuery: String?,
    val filters: List<FilterGroup>,
)
