/*
 * Reads an event's sessions and sets a session's bookmark through Apollo, returning SessionFields
 * in both cases.
 */
package com.dravono.apps.core.data.repository

import com.apollographql.apollo.ApolloClient
import com.dravono.apps.android.coreapi.BookmarkSessionMutation
import com.dravono.apps.android.coreapi.EventSessionsQuery
import com.dravono.apps.android.coreapi.SessionFields

/** An event's sessions, and the signed-in user's bookmarks of them. */
class EventSessionRepository(private val apolloClient: ApolloClient) {

    suspend fun getSessions(eventId: String): List<SessionFields> =
        apolloClient.query(EventSessionsQuery(eventId)).execute().dataOrThrow().sessions

    /**
     * Passes sessionId before eventId, as the mutation's constructor takes them. Returns the
     * session as the backend holds it after the change, so callers can replace their copy.
     */
    suspend fun bookmark(eventId: String, sessionId: String, bookmarked: Boolean): SessionFields =
        apolloClient.mutation(BookmarkSessionMutation(sessionId, eventId, bookmarked)).execute().dataOrThrow().session
}
