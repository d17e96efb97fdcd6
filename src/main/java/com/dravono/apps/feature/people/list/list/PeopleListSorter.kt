package com.dravono.apps.feature.people.list.list

import com.dravono.apps.feature.people.list.FeaturedPeopleDataState
import items.BannerPlaceholder
import items.PeopleListItem
import items.PersonItem
import sorting.SortOrder

/**
 * Orders a people list: the recommended row first, then the people by the
 * order (DEFAULT keeps the order they came in), then the loading rows.
 */
class PeopleListSorter {

    fun sort(items: List<PeopleListItem>, featured: FeaturedPeopleDataState?, sortOrder: SortOrder): List<PeopleListItem> {
        val people = items.filterIsInstance<PersonItem>()
        val others = items.filterNot { it is PersonItem || it is BannerPlaceholder }
        val sorted = when (sortOrder) {
            SortOrder.DEFAULT -> people
            SortOrder.FIRST_NAME -> people.sortedWith(compareBy({ it.data.firstName.lowercase() }, { it.data.lastName.lowercase() }))
            SortOrder.LAST_NAME -> people.sortedWith(compareBy({ it.data.lastName.lowercase() }, { it.data.firstName.lowercase() }))
        }
        return others + sorted + items.filterIsInstance<BannerPlaceholder>()
    }

    private val PersonItem.data get() = person.simpleEventPerson.data
}
