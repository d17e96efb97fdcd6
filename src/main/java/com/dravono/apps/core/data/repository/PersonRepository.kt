/*
 * Reads people views, single people and the user's own visibility from the backend with Apollo,
 * and maps the GraphQL results into the app's person and custom-field models. Each call fails
 * through dataOrThrow when the response has no data; in the flow returned by get, that failure
 * reaches the collector and nothing is emitted. The list rows and the person page share the
 * private toPerson mapper, so a person looks the same in both. The two top-level functions map a
 * custom field by its kind string into an item and then back into the text, tags and file name the
 * backend stores. For a spinner, a stored value missing from the options gives index -1, which
 * savedValue turns back into null.
 */
package com.dravono.apps.core.data.repository

import banner.Ad
import com.apollographql.apollo.ApolloClient
import com.dravono.apps.android.coreapi.CustomFieldFields
import com.dravono.apps.android.coreapi.PeopleViewQuery
import com.dravono.apps.android.coreapi.PersonQuery
import com.dravono.apps.android.coreapi.PersonFields
import com.dravono.apps.android.coreapi.SetVisibilityMutation
import com.dravono.apps.core.data.model.ContentContext
import com.dravono.apps.core.data.model.person.PeopleView
import com.dravono.apps.data.model.PersonContext
import com.dravono.apps.core.ui.adapter.customField.CustomField
import com.dravono.apps.core.ui.adapter.customField.MediaCustomField
import com.dravono.apps.core.ui.adapter.customField.RatingCustomField
import com.dravono.apps.core.ui.adapter.customField.TextCustomField
import com.dravono.apps.core.ui.adapter.customField.UrlCustomField
import connections.ConnectionState
import items.NumberItem
import items.SpinnerItem
import items.TagsItem
import items.TextItem
import kotlinx.collections.immutable.persistentListOf
import kotlinx.collections.immutable.toImmutableList
import media.MediaValue
import domain.TextAggregation
import filters.FilterGroup
import filters.FilterOption
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import layout.LayoutType
import people.ConnectionStatusMapper
import people.PeopleViewFeaturedCard
import people.PersonData
import people.PersonDetailsWithPeopleViewFeaturedCard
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
        // The person context decides which id the query carries: each safe cast yields null for
        // the other kind, so an event sends only its event id, a community only its community id,
        // and any other kind sends neither.
        val personContext = contentContext.toPersonContext()
        // Kotlin does not put a local in scope inside its own initializer, so the query argument
        // below is still the search text, and from here on query names the GraphQL query. Filter
        // groups are flattened into one list of values: groups [a, b] and [c] are sent as [a, b,
        // c].
        val query = PeopleViewQuery(
            viewId, (personContext as? PersonContext.Event)?.eventId, (personContext as? PersonContext.Community)?.communityId,
            cursor, query, filters.flatMap { it.values }, sort,
        )
        // A response without data throws here, before anything is emitted.
        val view = apolloClient.query(query).execute().dataOrThrow().view
        // Exactly one view is emitted and the flow then completes. The query is the same whether
        // or not recommendations are wanted; withRecommended only decides whether the recommended
        // list that comes back is kept or replaced by an empty one.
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

    /**
     * Sends the same mutation as the event version, with the event id null and the community id
     * set. The result is the visibility the backend holds afterwards, which callers should show
     * instead of the value they asked for.
     */
    suspend fun updateCommunityVisibility(communityId: String, isVisible: Boolean): Boolean =
        apolloClient.mutation(SetVisibilityMutation(null, communityId, isVisible)).execute().dataOrThrow().isVisible

    /** A person of an event or community with their biography and custom fields, as the person page shows them. */
    suspend fun getPerson(userId: String, personContext: PersonContext): PersonDetailsWithPeopleViewFeaturedCard {
        // Only an event context puts an id into the query; a community context queries with a null
        // event id.
        val data = apolloClient.query(PersonQuery(userId, (personContext as? PersonContext.Event)?.eventId)).execute().dataOrThrow()
        // The card carries the biography and the mapped custom fields; its other arguments are two
        // empty lists and zero.
        val card = PeopleViewFeaturedCard(
            data.biography, data.customFields.map { it.toCustomField() }.toImmutableList(), persistentListOf(), persistentListOf(), 0,
        )
        // The person goes through the same toPerson as the people-view rows, in the context the
        // caller passed.
        return PersonDetailsWithPeopleViewFeaturedCard(data.person.toPerson(personContext), card)
    }

    /**
     * The status string is parsed with ConnectionState.valueOf only when it is present, and null
     * goes on to the mapper. The aggregation letter is the upper-cased first character of the last
     * name, so "müller" gives "M" and an empty last name gives no aggregation.
     */
    private fun PersonFields.toPerson(personContext: PersonContext) = SimpleEventPerson(
        id, userId, personContext, PersonData(firstName, lastName, jobTitle, company, pictureUrl),
        ConnectionStatusMapper.map(status?.let(ConnectionState::valueOf)), isOnline, type, lastName.firstOrNull()?.uppercase()?.let(::TextAggregation),
    )
}

/** A custom field as the backend gave it, in the editor or display item of its kind. */
fun CustomFieldFields.toCustomField(): CustomField = when (kind) {
    "NUMBER" -> NumberItem(id, name, group, value?.toIntOrNull(), hint, enabled)
    "SPINNER" -> SpinnerItem(id, name, group, options.map(SpinnerItem::Option), options.indexOf(value), enabled)
    "TAGS" -> TagsItem(id, name, group, values, characterLimit, options.size.takeIf { it > 0 } ?: -1, hint, enabled)
    "TEXT" -> TextItem(id, name, group, value, characterLimit, hint, enabled)
    "LIMITED_TEXT" -> TextCustomField(id, name, group, value, hint, enabled, characterLimit)
    "URL" -> UrlCustomField(id, name, group, value, hint, enabled)
    "MEDIA" -> MediaCustomField(id, name, group, value?.let { url -> fileName?.let { MediaValue.FileValue(url, it, false) } ?: MediaValue.ImageValue(url, false) }, enabled)
    else -> RatingCustomField(id, name, group, value?.toFloatOrNull())
}

/** The value of a field as the backend keeps it: its text, its tags, its file's name. */
fun CustomField.savedValue(): Triple<String?, List<String>, String?> = when (this) {
    is NumberItem -> Triple(value?.toString(), emptyList(), null)
    is SpinnerItem -> Triple(options.getOrNull(selectedOption)?.label, emptyList(), null)
    is TagsItem -> Triple(null, tags, null)
    is TextItem -> Triple(value, emptyList(), null)
    is TextCustomField -> Triple(value, emptyList(), null)
    is UrlCustomField -> Triple(value, emptyList(), null)
    is MediaCustomField -> Triple(value?.url, emptyList(), (value as? MediaValue.FileValue)?.fileName)
    is RatingCustomField -> Triple(rating?.toString(), emptyList(), null)
    else -> Triple(null, emptyList(), null)
}
