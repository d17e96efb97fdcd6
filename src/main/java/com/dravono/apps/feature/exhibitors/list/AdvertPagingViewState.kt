/*
 * Carries a list screen's state: items, an optional ad, a refresh flag and error text.
 */
package com.dravono.apps.feature.exhibitors.list

import listing.ListViewState
import banner.Ad

data class AdvertPagingViewState<T>(
        override val items: List<T> = emptyList(),
        val ad: Ad?,
        override val isRefreshing: Boolean = false,
        override val errorMessage: String? = null,
) : ListViewState<T>
