package com.dravono.apps.core.ui.base

import com.apollographql.apollo.ApolloClient
import com.dravono.apps.android.coreapi.SupportUrlQuery

/** The address of the support page for a user, from the backend. */
class SupportHandler(private val apolloClient: ApolloClient) {

    suspend fun getSupportUrl(userId: String?): SupportResult {
        val response = runCatching { apolloClient.query(SupportUrlQuery(userId)).execute() }
            .getOrElse { return SupportResult.Failure.WithoutMessage }
        response.data?.url?.let { return SupportResult.Success(it) }
        return response.errors?.firstOrNull()?.message?.let { SupportResult.Failure.WithMessage(it) }
            ?: SupportResult.Failure.WithoutMessage
    }
}

sealed class SupportResult {
    data class Success(val url: String) : SupportResult()

    sealed class Failure : SupportResult() {
        data class WithMessage(val message: String) : Failure()
        data object WithoutMessage : Failure()
    }
}

/** A screen whose content can be read again. */
interface Refreshable {
    fun refresh()
}
