package exhibitor

import domain.Aggregation

/** An exhibitor as a list row shows it; [context] is where its bookmark belongs and whether it is set. */
data class Exhibitor(
    val id: String,
    val name: String,
    val logoUrl: String?,
    val booth: String?,
    val aggregation: Aggregation?,
    val context: ExhibitorContext,
)

/** The event (none: the community) an exhibitor's bookmark belongs to, and whether it is set. */
data class ExhibitorContext(val eventId: String?, val isBookmarked: Boolean)
