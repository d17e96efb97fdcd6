package com.dravono.apps.core.data.model.person

import banner.Ad
import filters.FilterOption
import layout.LayoutType
import people.SimpleEventPerson
import sorting.SortOrder

/**
 * One page of a people view: its people, those recommended to the user, the next page's cursor, how the
 * view shows and orders them, whether the user is visible in it, its filters and its ads.
 */
data class PeopleView(
    val name: String,
    val people: List<SimpleEventPerson>,
    val recommended: List<SimpleEventPerson>,
    val cursor: String?,
    val totalCount: Int,
    val displayMode: LayoutType,
    val sortOrder: SortOrder,
    val isVisible: Boolean,
    val filterOptions: List<FilterOption>,
    val ads: List<Ad>,
)
