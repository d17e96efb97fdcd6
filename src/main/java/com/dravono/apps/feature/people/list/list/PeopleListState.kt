package com.dravono.apps.feature.people.list.list

import banner.Ad
import items.PeopleListItem
import listing.ListViewState

/**
 * The people list: its rows, whether more pages follow, the message at its end, whether the user is visible in
 * it, the banner and the last error.
 */
data class PeopleListState(
    override val items: List<PeopleListItem> = emptyList(),
    val hasNextPage: Boolean = false,
    val messageNextPage: String? = null,
    val isVisible: Boolean = false,
    val banner: Ad? = null,
    override val errorMessage: String? = null,
    override val isRefreshing: Boolean = false,
) : ListViewState<PeopleListItem>
