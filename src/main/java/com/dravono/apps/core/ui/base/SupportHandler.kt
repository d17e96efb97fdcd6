package com.dravono.apps.core.ui.base

import com.apollographql.apollo.ApolloClient
import com.dravono.apps.android.coreapi.SupportUrlQuery
import report.ReportRequest
import report.ReportTarget
import kotlin.coroutines.cancellation.CancellationException

/** The outcome of asking support: the page to open, or why not. */
sealed class SupportResult {
    data class Success(val data: String) : SupportResult() {
        val url: String get() = data
    }

    sealed class Failure : SupportResult() {
        data class WithMessage(val message: String) : Failure()

        /** A failure with nothing to tell the user: it is [Silent]. */
        sealed class WithoutMessage : Failure()
        object Silent : WithoutMessage()
    }
}

/**
 * The event's support: reporting content opens the support page (`supportUrl`) with what is reported and where;
 * with no support page set, the report fails with [noSupportMessage]. A user's own support page comes from the
 * backend.
 */
class SupportHandler(private val supportUrl: String?, private val noSupportMessage: String, private val apolloClient: ApolloClient) {

    suspend fun reportContent(request: ReportRequest): SupportResult {
        val base = supportUrl?.takeIf { it.isNotBlank() } ?: return SupportResult.Failure.WithMessage(noSupportMessage)
        val target = when (val target = request.target) {
            is ReportTarget.Message -> "message=${target.messageId}"
        }
        return SupportResult.Success("$base?report=true&$target" + (request.eventId?.let { "&eventId=$it" } ?: ""))
    }

    /** The support page for [userId]; the backend's error, if it tells one, else a silent failure. */
    suspend fun getSupportUrl(userId: String?): SupportResult {
        val response = runCatching { apolloClient.query(SupportUrlQuery(userId)).execute() }
            .getOrElse { if (it is CancellationException) throw it; return SupportResult.Failure.Silent }
        response.data?.url?.let { return SupportResult.Success(it) }
        return response.errors?.firstOrNull()?.message?.let { SupportResult.Failure.WithMessage(it) } ?: SupportResult.Failure.Silent
    }
}

/** A screen whose content can be read again. */
interface Refreshable {
    fun refresh()
}
