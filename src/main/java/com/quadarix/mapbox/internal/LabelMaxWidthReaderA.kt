/*
 * Pushes the property name "labelMaxWidth". MatchConfigurer wraps it in get, so the match input is
 * that value read from each feature.
 */
package com.quadarix.mapbox.internal

import com.mapbox.maps.extension.style.expressions.generated.Expression

internal object LabelMaxWidthReaderA : (Expression.ExpressionBuilder) -> Unit {
    private fun readLabelMaxWidth(builder: Expression.ExpressionBuilder) {
        builder.literal("labelMaxWidth")
    }

    override fun invoke(builder: Expression.ExpressionBuilder) =
        readLabelMaxWidth(builder)
}
