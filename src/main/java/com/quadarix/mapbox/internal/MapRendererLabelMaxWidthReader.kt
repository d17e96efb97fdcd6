/*
 * Pushes the literal property name labelMaxWidth, so a caller's get expression can read that value
 * from each feature.
 */
package com.quadarix.mapbox.internal

import com.mapbox.maps.extension.style.expressions.generated.Expression

internal object MapRendererLabelMaxWidthReader : (Expression.ExpressionBuilder) -> Unit {
    override fun invoke(builder: Expression.ExpressionBuilder) {
        readLabelMaxWidth(builder)
    }

    private fun readLabelMaxWidth(builder: Expression.ExpressionBuilder) {
        builder.literal("labelMaxWidth")
    }
}
