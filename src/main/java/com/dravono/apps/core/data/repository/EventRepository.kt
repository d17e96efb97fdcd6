/*
 * Reads an event's name from the backend over Apollo.
 */
package com.dravono.apps.core.data.repository

import com.apollographql.apollo.ApolloClient
import com.dravono.apps.android.coreapi.EventNameQuery

/** The events the backend holds. */
class EventRepository(private val apolloClient: ApolloClient) {

    /**
     * Null when the backend returns no name; a response without data throws instead.
     */
    suspend fun getEventName(eventId: String): String? =
        apolloClient.query(EventNameQuery(eventId)).execute().dataOrThrow().name
}
