package com.dravono.apps.core.ui.base

import report.ReportRequest
import report.ReportTarget

/** The outcome of asking support: the page to open, or why not. */
sealed class SupportResult {
    data class Success(val data: String) : SupportResult() {
        val url: String get() = data
    }

    sealed class Failure : SupportResult() {
        data class WithMessage(val message: String) : Failure()
        object Silent : Failure()
    }
}

/**
 * The event's support: reporting content opens the support page (`supportUrl`) with what is reported and where;
 * with no support page set, the report fails with [noSupportMessage].
 */
class SupportHandler(private val supportUrl: String?, private val noSupportMessage: String) {

    suspend fun reportContent(request: ReportRequest): SupportResult {
        val base = supportUrl?.takeIf { it.isNotBlank() } ?: return SupportResult.Failure.WithMessage(noSupportMessage)
        val target = when (val target = request.target) {
            is ReportTarget.Message -> "message=${target.messageId}"
        }
        return SupportResult.Success("$base?report=true&$target" + (request.eventId?.let { "&eventId=$it" } ?: ""))
    }
}
