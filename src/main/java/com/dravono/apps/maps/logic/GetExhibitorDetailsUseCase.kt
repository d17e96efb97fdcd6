package com.dravono.apps.maps.logic

import com.apollographql.apollo.ApolloClient
import com.dravono.apps.android.coreapi.BasicEventExhibitorQuery
import com.dravono.apps.android.coreapi.BasicExhibitorQuery
import com.dravono.apps.android.coreapi.fragment.BasicExhibitorInfo
import details.ExhibitorDetails
import exhibitor.BoothItem
import exhibitor.ExhibitorDetailsModel
import exhibitor.ExhibitorKey
import kotlinx.collections.immutable.toImmutableList

/**
 * The details of an exhibitor (by its id, or the external id of one of its booths) at the event [eventId], or at its
 * community when there is none, read from the backend; fails when the backend knows no such exhibitor.
 */
class GetExhibitorDetailsUseCase(private val apolloClient: ApolloClient, private val levelTextCreator: LevelTextCreator) {

    suspend fun execute(floorName: String?, floorIndex: Int?, exhibitorId: String, eventId: String?): ExhibitorDetails {
        val model = if (eventId != null) {
            val exhibitor = checkNotNull(apolloClient.query(BasicEventExhibitorQuery(exhibitorId, eventId)).execute().dataOrThrow().exhibitor) {
                "No exhibitor $exhibitorId"
            }
            val withEvent = exhibitor.basicEventExhibitorInfo.withEvent
            exhibitor.basicEventExhibitorInfo.basicExhibitorInfo.toModel(
                eventId, withEvent?.booths?.map { BoothItem(it.id, it.name) }, withEvent?.isBookmarked, exhibitor.htmlDescription,
            )
        } else {
            val info = checkNotNull(apolloClient.query(BasicExhibitorQuery(exhibitorId)).execute().dataOrThrow().exhibitor) {
                "No exhibitor $exhibitorId"
            }.basicExhibitorInfo
            info.toModel(null, null, info.isBookmarkedOnCommunityLevel, null)
        }
        return ExhibitorDetails(model, levelTextCreator.create(floorName, floorIndex))
    }

    private fun BasicExhibitorInfo.toModel(eventId: String?, booths: List<BoothItem>?, isBookmarked: Boolean?, htmlDescription: String?) =
        ExhibitorDetailsModel(
            ExhibitorKey(id, eventId), banner?.imageUrl, booths?.toImmutableList(), logoUrl, name, type, groupBy?.name,
            isBookmarked, htmlDescription,
        )
}
