/*
 * Pushes a get of the ISPOLYGON attribute and literal true as two operands; wrapped in eq by the
 * polygon filter group, they test for true.
 */
package com.quadarix.mapbox.internal

import com.mapbox.maps.extension.style.expressions.generated.Expression

internal object MapRendererIsPolygonFilter : (Expression.ExpressionBuilder) -> Unit {
    override fun invoke(builder: Expression.ExpressionBuilder) {
        configureIsPolygonFilter(builder)
    }

    private fun configureIsPolygonFilter(builder: Expression.ExpressionBuilder) {
        builder.get(MapRendererIsPolygonReader)
        builder.literal(true)
    }
}
