package com.quadarix.mapbox.internal

import ni.a_2

internal object MatchConfigurer : (a_2.c_2) -> Unit {
    /**
     * Used as the label max width where labelMaxWidth is 0.
     */
    private const val LABEL_MAX_WIDTH_THRESHOLD =
        9.999999999E9

    /**
     * The labelMaxWidth value that gets replaced.
     */
    private const val LABEL_JUSTIFIED =
        0.0

    /**
     * LabelMaxWidthReaderA goes before the 0.0 and 9.999999999E9 pair and LabelMaxWidthReaderB
     * after it, so swapping them changes the call order.
     */
    private fun configureMatch(builder: a_2.c_2) {
        builder.h(
            LabelMaxWidthReaderA
        )
        builder.i(LABEL_JUSTIFIED)
        builder.i(LABEL_MAX_WIDTH_THRESHOLD)
        builder.h(
            LabelMaxWidthReaderB
        )
    }

    override fun invoke(builder: a_2.c_2) =
        configureMatch(builder)
}
