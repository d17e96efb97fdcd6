package com.dravono.apps.android.chatapi

import com.apollographql.apollo.ApolloClient
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Single
import kotlinx.coroutines.rx3.rxSingle

/**
 * The chat API (GraphQL, on the event backend): runs an operation and gives its `data`, or fails with the first
 * error the server gives. Results arrive on the main thread.
 */
class ChatApi(private val apolloClient: ApolloClient) {

    fun query(name: String, document: String, variables: Map<String, Any?> = emptyMap()): Single<Map<String, Any?>> =
        rxSingle { apolloClient.query(ChatQuery(name, document, variables)).execute().fieldsOrThrow() }
            .observeOn(AndroidSchedulers.mainThread())

    fun mutate(name: String, document: String, variables: Map<String, Any?> = emptyMap()): Single<Map<String, Any?>> =
        rxSingle { apolloClient.mutation(ChatMutation(name, document, variables)).execute().fieldsOrThrow() }
            .observeOn(AndroidSchedulers.mainThread())

    private fun com.apollographql.apollo.api.ApolloResponse<ChatData>.fieldsOrThrow(): Map<String, Any?> {
        errors?.firstOrNull()?.let { throw IllegalStateException(it.message) }
        exception?.let { throw it }
        return data!!.fields
    }
}
