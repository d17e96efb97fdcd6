/*
 * Pushes the literal strokeWidth, the same key MapRendererStrokeWidthReader pushes, so both
 * readers yield identical expressions for a caller's get.
 */
package com.quadarix.mapbox.internal

import com.mapbox.maps.extension.style.expressions.generated.Expression

internal object MapRendererLineStrokeWidthReader : (Expression.ExpressionBuilder) -> Unit {
    override fun invoke(builder: Expression.ExpressionBuilder) {
        readLineStrokeWidth(builder)
    }

    private fun readLineStrokeWidth(builder: Expression.ExpressionBuilder) {
        builder.literal("strokeWidth")
    }
}
