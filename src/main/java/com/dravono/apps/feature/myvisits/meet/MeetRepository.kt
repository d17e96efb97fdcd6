package com.dravono.apps.feature.myvisits.meet

import com.apollographql.apollo.ApolloClient
import com.dravono.apps.android.coreapi.MeetingsQuery

/** The signed-in user's meetings, on the backend over GraphQL. */
class MeetRepository(private val apolloClient: ApolloClient) {

    /** The meetings with a user in an event, by start time. */
    suspend fun getMeetings(withUserId: String, eventId: String?): List<MeetingsQuery.Meeting> =
        apolloClient.query(MeetingsQuery(withUserId, eventId)).execute().dataOrThrow().meetings.sortedBy { it.startsAt }
}
