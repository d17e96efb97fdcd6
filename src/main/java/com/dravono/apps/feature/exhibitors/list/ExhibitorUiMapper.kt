package com.dravono.apps.feature.exhibitors.list

import com.dravono.apps.core.ui.compose.components.exhibitor.ExhibitorItemState

import xm.ExhibitorSummary

class ExhibitorUiMapper {

    /**
     * One-to-one and in order; bookmark state comes from bookmarkSummary, all other fields from
     * exhibitorSummary.
     */
    fun mapToUiItems(exhibitors: List<ExhibitorSummary.Item>) =
            exhibitors.map {
                ExhibitorItemState(
                        it.exhibitorSummary.id,
                        it.exhibitorSummary.name,
                        it.exhibitorSummary.thumbnailPhotoURL,
                        it.exhibitorSummary.boothNumber,
                        it.bookmarkSummary.isBookmarked
                )
            }
}
