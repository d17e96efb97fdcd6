package com.dravono.apps.feature.myvisits.schedule.event

import com.apollographql.apollo.ApolloClient
import com.dravono.apps.android.coreapi.MyVisitsQuery
import com.dravono.apps.feature.myvisits.bookmarked.BookmarkedViewInfo

/** Whether an event shows my schedule (showS) and my meetings (showM). */
data class EventScheduleInfo(val showS: Boolean, val showM: Boolean)

/** The "my visit" tabs an event has. */
class MyEventScheduleInfoUseCase(private val apolloClient: ApolloClient) {

    suspend fun getEventInfo(eventId: String): EventScheduleInfo? = getMyVisits(eventId)?.schedule

    suspend fun getMyVisits(eventId: String): MyVisitsQuery.MyVisits? =
        apolloClient.query(MyVisitsQuery(eventId)).execute().dataOrThrow().myVisits
}
