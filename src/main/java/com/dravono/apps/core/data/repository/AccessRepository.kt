package com.dravono.apps.core.data.repository

import android.webkit.CookieManager
import com.apollographql.apollo.ApolloClient
import com.dravono.apps.android.coreapi.SignInMutation

/** Signs the user in and out: the session holds the signed-in user, the web views' cookies its web token. */
class AccessRepository(private val apolloClient: ApolloClient, private val sessionRepository: SessionRepository) {

    suspend fun signIn(email: String) {
        val data = apolloClient.mutation(SignInMutation(email)).execute().dataOrThrow()
        sessionRepository.user = data.user
        sessionRepository.webToken = data.webToken
    }

    fun clearUser() {
        sessionRepository.user = null
        sessionRepository.webToken = null
        CookieManager.getInstance().removeAllCookies(null)
    }
}
