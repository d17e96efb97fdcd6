package com.dravono.apps.feature.people.list

import filters.FilterOption
import items.PeopleListItem
import paging.PagedList
import people.SimpleEventPerson
import sorting.SortOrder

/** What the latest page of a people view gave: its rows, the featured people, filters, name, size, visibility and order. */
data class PeopleListData(
    val pagedItems: PagedList<PeopleListItem>,
    val featuredPeopleDataState: FeaturedPeopleDataState?,
    val filterOptions: List<FilterOption>?,
    val viewName: String?,
    val totalCount: Int?,
    val isVisible: Boolean,
    val sortOrder: SortOrder,
)

/** The people recommended to the user, shown in a row above the list. */
data class FeaturedPeopleDataState(val peopleList: List<SimpleEventPerson>)
