/*
 * Pushes the literal property name labelOpacity, so a caller's get expression can read that value
 * from each feature.
 */
package com.quadarix.mapbox.internal

import com.mapbox.maps.extension.style.expressions.generated.Expression

internal object MapRendererLabelOpacityReader : (Expression.ExpressionBuilder) -> Unit {
    override fun invoke(builder: Expression.ExpressionBuilder) {
        readLabelOpacity(builder)
    }

    private fun readLabelOpacity(builder: Expression.ExpressionBuilder) {
        builder.literal("labelOpacity")
    }
}
