/*
 * Turns exhibitor rows or recommendation summaries into carousel pages, one page per input in the
 * same order. Each page carries the list context it was opened from.
 */
package com.dravono.apps.feature.exhibitors

import com.dravono.apps.core.data.model.exhibitor.ExhibitorSummary
import com.dravono.apps.feature.exhibitors.details.ExhibitorSimpleInfo
import com.dravono.apps.feature.exhibitors.list.ExhibitorContent
import com.dravono.apps.feature.exhibitors.list.ExhibitorListContext

/** The carousel's pages, in list order, from the list's rows or from the recommendations. */
class ExhibitorSimpleInfoGenerator {

    fun generate(contents: List<ExhibitorContent>, context: ExhibitorListContext): List<ExhibitorSimpleInfo> =
        contents.map { ExhibitorSimpleInfo(it.exhibitor.id, it.exhibitor.name, context) }

    /**
     * Works like generate but reads the id and the name from each summary.
     */
    fun fromSummaries(summaries: List<ExhibitorSummary.Item>, context: ExhibitorListContext): List<ExhibitorSimpleInfo> =
        summaries.map { ExhibitorSimpleInfo(it.exhibitorSummary.id, it.exhibitorSummary.name, context) }
}
