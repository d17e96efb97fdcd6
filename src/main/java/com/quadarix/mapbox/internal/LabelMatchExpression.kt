/*
 * Appends four arguments in this order: a read through MapRendererLabelMaxWidthReader, 0.0,
 * 9999999999.0, then ["get","labelMaxWidth"].
 */
package com.quadarix.mapbox.internal

import com.mapbox.maps.extension.style.expressions.generated.Expression

internal object LabelMatchExpression: (Expression.ExpressionBuilder)->Unit {
    override fun invoke(p1: Expression.ExpressionBuilder)= p1.run {
        get(MapRendererLabelMaxWidthReader)
        literal(0.0)
        literal(9999999999.0)
        get(LabelMaxWidthGetter)
    }
}
