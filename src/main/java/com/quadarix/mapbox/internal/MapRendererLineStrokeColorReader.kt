/*
 * Pushes the literal strokeColor, the same key MapRendererPolygonStrokeColorReader pushes, so
 * lines and polygons read one shared property.
 */
package com.quadarix.mapbox.internal

import com.mapbox.maps.extension.style.expressions.generated.Expression

internal object MapRendererLineStrokeColorReader : (Expression.ExpressionBuilder) -> Unit {
    override fun invoke(builder: Expression.ExpressionBuilder) {
        readLineStrokeColor(builder)
    }

    private fun readLineStrokeColor(builder: Expression.ExpressionBuilder) {
        builder.literal("strokeColor")
    }
}
