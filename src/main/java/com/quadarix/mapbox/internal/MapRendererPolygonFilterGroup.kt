/*
 * Appends two == sub-expressions to the caller's builder: ISPOLYGON equals true, then ISCLIPLAYER
 * equals false; the enclosing operator decides how they combine.
 */
package com.quadarix.mapbox.internal

import com.mapbox.maps.extension.style.expressions.generated.Expression

internal object MapRendererPolygonFilterGroup : (Expression.ExpressionBuilder) -> Unit {
    override fun invoke(builder: Expression.ExpressionBuilder) {
        configurePolygonFilters(builder)
    }

    private fun configurePolygonFilters(builder: Expression.ExpressionBuilder) {
        builder.eq(MapRendererIsPolygonFilter)
        builder.eq(MapRendererIsClipLayerFilter)
    }
}
