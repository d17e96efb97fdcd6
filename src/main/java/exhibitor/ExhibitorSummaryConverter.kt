/*
 * Maps an ExhibitorSummary field for field onto an Exhibitor list row, moving its event id and
 * bookmark flag into the row's ExhibitorContext.
 */
package exhibitor

import com.dravono.apps.core.data.model.exhibitor.ExhibitorSummary

/** The list row of an exhibitor summary. */
class ExhibitorSummaryConverter {
    fun convert(summary: ExhibitorSummary): Exhibitor = Exhibitor(
        summary.id,
        summary.name,
        summary.thumbnailPhotoURL,
        summary.boothNumber,
        summary.aggregation,
        ExhibitorContext(summary.eventId, summary.isBookmarked),
    )
}
