package com.dravono.apps.feature.exhibitors.list

import com.dravono.apps.core.ui.compose.components.exhibitor.RecommendedExhibitorItem
import l40.c_2

/**
 * One list row carrying all recommended exhibitors, drawn together by
 * RecommendedExhibitorsViewHolder.
 */
internal data class RecommendedExhibitors(
    val recommendedExhibitors: c_2<RecommendedExhibitorItem>
) : ListItem()
