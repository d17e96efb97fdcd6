package com.quadarix.mapbox.internal

import ni.a_2

/**
 * Same key as LabelMaxWidthReaderB; MatchConfigurer passes this reader first.
 */
internal object LabelMaxWidthReaderA : (a_2.c_2) -> Unit {
    private fun readLabelMaxWidth(builder: a_2.c_2) {
        builder.k("labelMaxWidth")
    }

    override fun invoke(builder: a_2.c_2) =
        readLabelMaxWidth(builder)
}
