/*
 * Pushes a get of the ISCLIPLAYER attribute and literal false; wrapped in eq by the polygon filter
 * group, they test that the attribute is false.
 */
package com.quadarix.mapbox.internal

import com.mapbox.maps.extension.style.expressions.generated.Expression

internal object MapRendererIsClipLayerFilter : (Expression.ExpressionBuilder) -> Unit {
    override fun invoke(builder: Expression.ExpressionBuilder) {
        configureIsClipLayerFilter(builder)
    }

    private fun configureIsClipLayerFilter(builder: Expression.ExpressionBuilder) {
        builder.get(MapRendererIsClipLayerReader)
        builder.literal(false)
    }
}
