/*
 * Pushes two operands, a get of the elevated2DModel property and literal false, so a wrapping eq
 * yields a check that the property is false.
 */
package com.quadarix.mapbox.internal

import com.mapbox.maps.extension.style.expressions.generated.Expression

internal object MapRendererElevated2DModelFilter : (Expression.ExpressionBuilder) -> Unit {
    override fun invoke(builder: Expression.ExpressionBuilder) {
        configureElevated2DModelFilter(builder)
    }

    private fun configureElevated2DModelFilter(builder: Expression.ExpressionBuilder) {
        builder.get(MapRendererElevated2DModelReader)
        builder.literal(false)
    }
}
