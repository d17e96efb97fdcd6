package com.dravono.apps.core.data.model.exhibitor

import banner.Ad
import filters.FilterOption
import layout.LayoutType

/** One page of an exhibitors view, with the view's layout, filters and banners; [cursor] is null on the last page. */
data class ExhibitorsData(
    val exhibitors: List<ExhibitorSummary>,
    val cursor: String?,
    val layoutType: LayoutType,
    val filterOptions: List<FilterOption>,
    val banners: List<Ad>,
)
