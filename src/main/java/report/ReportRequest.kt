package report

/** What a report is about. */
sealed class ReportTarget {
    data class Message(val messageId: String) : ReportTarget()
}

/** A report of content, in the event it was seen in (null outside an event). */
data class ReportRequest(val target: ReportTarget, val eventId: String?)
