/*
 * Pushes the property name "labelMaxWidth". MatchConfigurer wraps it in get as the match fallback,
 * so any nonzero width passes through unchanged.
 */
package com.quadarix.mapbox.internal

import com.mapbox.maps.extension.style.expressions.generated.Expression

internal object LabelMaxWidthReaderB : (Expression.ExpressionBuilder) -> Unit {
    private fun readLabelMaxWidth(builder: Expression.ExpressionBuilder) {
        builder.literal("labelMaxWidth")
    }

    override fun invoke(builder: Expression.ExpressionBuilder) =
        readLabelMaxWidth(builder)
}
