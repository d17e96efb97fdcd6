/*
 * Updates the signed-in user's fields with an Apollo mutation, exposed as an RxJava Completable.
 */
package com.dravono.apps.core.data

import com.apollographql.apollo.ApolloClient
import com.dravono.apps.android.coreapi.UpdateUserMutation
import com.dravono.apps.android.coreapi.type.Core_UserInput
import io.reactivex.rxjava3.core.Completable
import kotlinx.coroutines.rx3.rxCompletable

/** The signed-in user's own fields on the backend. */
class UserRepository(private val apolloClient: ApolloClient) {

    fun updateUserFields(input: Core_UserInput): Completable = rxCompletable {
        // dataOrThrow turns a response without data into an error of the Completable; the returned
        // data is dropped.
        apolloClient.mutation(UpdateUserMutation(input)).execute().dataOrThrow()
    }
}
