/*
 * Turns exhibitor content into list rows. While a search query is set, the rows come back flat and
 * in their given order. Otherwise they are grouped by each exhibitor's aggregation value and laid
 * out by the builder, with Header rows made by createTextItem.
 */
package com.dravono.apps.feature.exhibitors.list

import people.GroupedItemsBuilder

/**
 * Separate exhibitors list by header
 */
class ExhibitorListGrouper(private val aggregationGroupsToListConverter: GroupedItemsBuilder) {

    fun groupExhibitors(exhibitors: Sequence<ExhibitorContent>, searchQuery: String?): List<ListItem> {
        // Any non-empty query skips grouping, even one of only spaces; null and empty both group.
        return if (!searchQuery.isNullOrEmpty()) {
            exhibitors.toList() // No grouping for searched results
        } else {
            aggregationGroupsToListConverter.buildHeaderedList(
                exhibitors
                    .groupBy { it.exhibitor.aggregation }
            ) { createTextItem(it) }
        }
    }

    companion object {
        private fun createTextItem(text: String): ListItem {
            return Header(text)
        }
    }
}
