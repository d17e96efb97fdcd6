/*
 * Builds exhibitor list rows by running a summary through the converter and wrapping the result in
 * ExhibitorContent.
 */
package com.dravono.apps.feature.exhibitors.list

import com.dravono.apps.core.data.model.exhibitor.ExhibitorSummary
import exhibitor.ExhibitorSummaryConverter

class ExhibitorContentFactory(private val exhibitorSummaryDomainToUiConverter: ExhibitorSummaryConverter) {

    fun toExhibitorContent(exhibitorSummary: ExhibitorSummary): ExhibitorContent =
            ExhibitorContent(exhibitorSummaryDomainToUiConverter.convert(exhibitorSummary))
}
