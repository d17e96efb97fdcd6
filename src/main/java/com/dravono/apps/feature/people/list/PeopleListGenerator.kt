/*
 * Maps a PeopleView into PeopleListData, building its rows and paging info and passing the rest of
 * the view through unchanged.
 */
package com.dravono.apps.feature.people.list

import com.dravono.apps.core.data.model.person.PeopleView
import items.ItemType
import items.PeopleListItem
import items.PersonItem
import items.RecommendedPeopleItem
import kotlinx.collections.immutable.persistentListOf
import paging.PageInfo
import paging.PagedList
import people.PeopleViewFeaturedCard
import people.PersonDetailsWithPeopleViewFeaturedCard
import people.SimpleEventPerson

/** Builds a people list's rows from a page of its view: the recommended row first, then the page's people. */
class PeopleListGenerator {

    fun create(view: PeopleView): PeopleListData {
        // An empty recommendation list gives no featured state and no recommended row.
        val featured = view.recommended.takeIf { it.isNotEmpty() }?.let(::FeaturedPeopleDataState)
        val items = buildList<PeopleListItem> {
            // With 2 recommended people and 3 people, the page has 4 rows: one recommended row
            // holding 2 items, then 3 regular rows.
            featured?.let { add(RecommendedPeopleItem(it.peopleList.map { person -> person.toItem(ItemType.RECOMMENDED) })) }
            view.people.forEach { add(it.toItem(ItemType.REGULAR)) }
        }
        // The fourth argument is true just when the view returned a cursor, and that cursor is
        // passed as well.
        val pageInfo = PageInfo(null, view.cursor, false, view.cursor != null, view.totalCount)
        return PeopleListData(
            PagedList(items, pageInfo), featured, view.filterOptions, view.name, view.totalCount, view.isVisible, view.sortOrder,
        )
    }

    private fun SimpleEventPerson.toItem(type: ItemType) = PersonItem(PersonDetailsWithPeopleViewFeaturedCard(this, NO_CARD), type)

    private companion object {
        // One shared empty card for every item, so these rows carry no featured-card details.
        val NO_CARD = PeopleViewFeaturedCard(null, persistentListOf(), persistentListOf(), persistentListOf(), 0)
    }
}
