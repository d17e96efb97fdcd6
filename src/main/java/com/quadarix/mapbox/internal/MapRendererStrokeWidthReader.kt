/*
 * Pushes the literal strokeWidth, identical to the line stroke width reader's output, for use as
 * the key in a get expression.
 */
package com.quadarix.mapbox.internal

import com.mapbox.maps.extension.style.expressions.generated.Expression

internal object MapRendererStrokeWidthReader : (Expression.ExpressionBuilder) -> Unit {
    override fun invoke(builder: Expression.ExpressionBuilder) {
        readStrokeWidth(builder)
    }

    private fun readStrokeWidth(builder: Expression.ExpressionBuilder) {
        builder.literal("strokeWidth")
    }
}
