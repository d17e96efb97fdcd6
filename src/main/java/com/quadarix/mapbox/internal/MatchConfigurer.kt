/*
 * Supplies a match on the feature's labelMaxWidth: the read value as input, 0.0 mapped to
 * LABEL_MAX_WIDTH_THRESHOLD, and the unchanged value as fallback.
 */
package com.quadarix.mapbox.internal

import com.mapbox.maps.extension.style.expressions.generated.Expression

internal object MatchConfigurer : (Expression.ExpressionBuilder) -> Unit {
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

    private fun configureMatch(builder: Expression.ExpressionBuilder) {
        builder.get(
            LabelMaxWidthReaderA
        )
        // Each label must precede its output and the fallback must come last; for example, 0
        // yields 9.999999999E9, while 12 yields 12.
        builder.literal(LABEL_JUSTIFIED)
        builder.literal(LABEL_MAX_WIDTH_THRESHOLD)
        builder.get(
            LabelMaxWidthReaderB
        )
    }

    override fun invoke(builder: Expression.ExpressionBuilder) =
        configureMatch(builder)
}
