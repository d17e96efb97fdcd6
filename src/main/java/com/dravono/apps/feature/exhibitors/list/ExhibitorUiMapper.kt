/*
 * Turns exhibitor summary items into recommended-exhibitor UI items, keeping list order. Each item
 * takes its id, name, thumbnail and booth from the exhibitor summary and its bookmark flag from
 * the bookmark summary.
 */
package com.dravono.apps.feature.exhibitors.list

import com.dravono.apps.core.ui.compose.components.exhibitor.RecommendedExhibitorItem

import com.dravono.apps.core.data.model.exhibitor.ExhibitorSummary

class ExhibitorUiMapper {

    fun mapToUiItems(exhibitors: List<ExhibitorSummary.Item>) =
            exhibitors.map {
                RecommendedExhibitorItem(
                        it.exhibitorSummary.id,
                        it.exhibitorSummary.name,
                        it.exhibitorSummary.thumbnailPhotoURL,
                        it.exhibitorSummary.boothNumber,
                        it.bookmarkSummary.isBookmarked
                )
            }
}
