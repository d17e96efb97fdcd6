/*
 * Maps the backend's exhibitor data into the app's exhibitor models. A view page is fetched inside
 * rxObservable, so it runs on subscription and emits one ExhibitorsData before completing. The
 * recommended list and the bookmark change are plain suspend calls. All three turn each exhibitor
 * through the same private toSummary, so lists and bookmark results share one shape.
 */
package com.dravono.apps.core.data.repository

import banner.Ad
import com.apollographql.apollo.ApolloClient
import com.dravono.apps.android.coreapi.BookmarkExhibitorMutation
import com.dravono.apps.android.coreapi.ExhibitorFields
import com.dravono.apps.android.coreapi.ExhibitorsViewQuery
import com.dravono.apps.android.coreapi.RecommendedExhibitorsQuery
import com.dravono.apps.core.data.model.exhibitor.ExhibitorSummary
import com.dravono.apps.core.data.model.exhibitor.ExhibitorsData
import com.dravono.apps.core.data.model.exhibitor.ExhibitorsRequest
import domain.TextAggregation
import filters.FilterOption
import io.reactivex.rxjava3.core.Observable
import kotlinx.coroutines.rx3.rxObservable
import layout.LayoutType

/** The event's exhibitors, read from and bookmarked on the backend over GraphQL. */
class ExhibitorRepository(private val apolloClient: ApolloClient) {

    /** One page of an exhibitors view (of an event, or with no [eventId] of its community). */
    fun getExhibitors(eventId: String?, request: ExhibitorsRequest): Observable<ExhibitorsData> = rxObservable {
        // Filter groups are flattened into one list of their values, so the query gets every
        // chosen value but not the group it came from. An empty filter list sends none.
        val query = ExhibitorsViewQuery(
            request.viewId, eventId, request.cursor, request.searchQuery, request.filters.flatMap { it.values },
        )
        val view = apolloClient.query(query).execute().dataOrThrow().view
        // LayoutType.valueOf throws for a layout string with no matching constant, which ends the
        // Observable with that error.
        send(
            ExhibitorsData(
                view.exhibitors.map { it.toSummary() },
                view.cursor,
                LayoutType.valueOf(view.layout),
                view.filters.map { filter -> FilterOption(filter.id, filter.name, filter.values.map { FilterOption.Value(it.id, it.name) }) },
                view.banners.map { Ad(it.id, it.imageUrl, it.title, it.url) },
            )
        )
    }

    suspend fun getRecommendedExhibitors(viewId: String, eventId: String): List<ExhibitorSummary.Item> =
        apolloClient.query(RecommendedExhibitorsQuery(viewId, eventId)).execute().dataOrThrow().exhibitors.map {
            // The bookmark flag is read into both the summary and the separate BookmarkSummary.
            ExhibitorSummary.Item(it.toSummary(), ExhibitorSummary.BookmarkSummary(it.isBookmarked))
        }

    /** Sets the bookmark and returns the exhibitor as the backend now holds it. */
    suspend fun setBookmark(exhibitorId: String, eventId: String?, bookmarked: Boolean): ExhibitorSummary =
        apolloClient.mutation(BookmarkExhibitorMutation(exhibitorId, eventId, bookmarked)).execute().dataOrThrow()
            .exhibitor.toSummary()

    /**
     * A null aggregation stays null; otherwise it is wrapped in a TextAggregation. logoUrl fills
     * thumbnailPhotoURL, and booth fills boothNumber.
     */
    private fun ExhibitorFields.toSummary() =
        ExhibitorSummary(id, name, logoUrl, booth, aggregation?.let(::TextAggregation), eventId, isBookmarked)
}
