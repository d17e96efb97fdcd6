/*
 * Pushes the literal strokeColor, the same key the line stroke color reader pushes, so a caller's
 * get reads one shared property.
 */
package com.quadarix.mapbox.internal

import com.mapbox.maps.extension.style.expressions.generated.Expression

internal object MapRendererPolygonStrokeColorReader : (Expression.ExpressionBuilder) -> Unit {
    override fun invoke(builder: Expression.ExpressionBuilder) {
        readPolygonStrokeColor(builder)
    }

    private fun readPolygonStrokeColor(builder: Expression.ExpressionBuilder) {
        builder.literal("strokeColor")
    }
}
