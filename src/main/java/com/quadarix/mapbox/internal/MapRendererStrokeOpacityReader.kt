/*
 * Pushes the literal property name strokeOpacity, so a caller's get expression can read that value
 * from each feature.
 */
package com.quadarix.mapbox.internal

import com.mapbox.maps.extension.style.expressions.generated.Expression

internal object MapRendererStrokeOpacityReader : (Expression.ExpressionBuilder) -> Unit {
    override fun invoke(builder: Expression.ExpressionBuilder) {
        readStrokeOpacity(builder)
    }

    private fun readStrokeOpacity(builder: Expression.ExpressionBuilder) {
        builder.literal("strokeOpacity")
    }
}
