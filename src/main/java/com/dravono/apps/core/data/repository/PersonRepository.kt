package com.dravono.apps.core.data.repository

import banner.Ad
import com.apollographql.apollo.ApolloClient
import com.dravono.apps.android.coreapi.PeopleViewQuery
import com.dravono.apps.android.coreapi.PersonFields
import com.dravono.apps.android.coreapi.SetVisibilityMutation
import com.dravono.apps.core.data.model.ContentContext
import com.dravono.apps.core.data.model.person.PeopleView
import com.dravono.apps.data.model.PersonContext
import connections.ConnectionState
import domain.TextAggregation
import filters.FilterGroup
import filters.FilterOption
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import layout.LayoutType
import people.ConnectionStatusMapper
import people.PersonData
import people.SimpleEventPerson
import people.toPersonContext
import sorting.SortOrder

/** The people of events and communities, and the user's visibility among them, on the backend over GraphQL. */
class PersonRepository(private val apolloClient: ApolloClient) {

    /** One page of a people view; [withRecommended] also asks for the people recommended to the user. */
    fun get(
        contentContext: ContentContext,
        viewId: String,
        cursor: String?,
        query: String?,
        filters: List<FilterGroup>,
        withRecommended: Boolean,
        sort: String?,
    ): Flow<PeopleView> = flow {
        val personContext = contentContext.toPersonContext()
        val query = PeopleViewQuery(
            viewId, (personContext as? PersonContext.Event)?.eventId, (personContext as? PersonContext.Community)?.communityId,
            cursor, query, filters.flatMap { it.values }, sort,
        )
        val view = apolloClient.query(query).execute().dataOrThrow().view
        emit(
            PeopleView(
                view.name,
                view.people.map { it.toPerson(personContext) },
                if (withRecommended) view.recommended.map { it.toPerson(personContext) } else emptyList(),
                view.cursor,
                view.totalCount,
                LayoutType.valueOf(view.layout),
                SortOrder.fromApiValue(view.sort),
                view.isVisible,
                view.filters.map { filter -> FilterOption(filter.id, filter.name, filter.values.map { FilterOption.Value(it.id, it.name) }) },
                view.banners.map { Ad(it.id, it.imageUrl, it.title, it.url) },
            )
        )
    }

    /** Shows or hides the user among an event's people; returns the visibility the backend now holds. */
    suspend fun updateEventVisibility(eventId: String, isVisible: Boolean): Boolean =
        apolloClient.mutation(SetVisibilityMutation(eventId, null, isVisible)).execute().dataOrThrow().isVisible

    suspend fun updateCommunityVisibility(communityId: String, isVisible: Boolean): Boolean =
        apolloClient.mutation(SetVisibilityMutation(null, communityId, isVisible)).execute().dataOrThrow().isVisible

    private fun PersonFields.toPerson(personContext: PersonContext) = SimpleEventPerson(
        id, userId, personContext, PersonData(firstName, lastName, jobTitle, company, pictureUrl),
        ConnectionStatusMapper.map(status?.let(ConnectionState::valueOf)), isOnline, type, lastName.firstOrNull()?.uppercase()?.let(::TextAggregation),
    )
}
