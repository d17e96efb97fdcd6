package com.quadarix.mapbox.internal

import ni.a_2

/**
 * Same key as LabelMaxWidthReaderA; MatchConfigurer passes this reader last.
 */
internal object LabelMaxWidthReaderB : (a_2.c_2) -> Unit {
    private fun readLabelMaxWidth(builder: a_2.c_2) {
        builder.k("labelMaxWidth")
    }

    override fun invoke(builder: a_2.c_2) =
        readLabelMaxWidth(builder)
}
