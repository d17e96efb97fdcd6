/*
 * A list row that bundles the recommended exhibitors into one immutable list, so they appear as a
 * single item.
 */
package com.dravono.apps.feature.exhibitors.list

import com.dravono.apps.core.ui.compose.components.exhibitor.RecommendedExhibitorItem
import kotlinx.collections.immutable.ImmutableList

data class RecommendedExhibitors(
    val recommendedExhibitors: ImmutableList<RecommendedExhibitorItem>
) : ListItem()
