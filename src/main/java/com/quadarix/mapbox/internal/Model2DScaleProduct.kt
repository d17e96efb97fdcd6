/*
 * Supplies the two factors for the enclosing product: ["get","model2DScale"] and 1.0/(1 shl 22),
 * which is 1/4194304.
 */
package com.quadarix.mapbox.internal

import com.mapbox.maps.extension.style.expressions.generated.Expression

internal object Model2DScaleProduct : (Expression.ExpressionBuilder)->Unit {
    override fun invoke(p1: Expression.ExpressionBuilder) = p1.run {
        get(Model2DScaleGetter)
        literal(1.0/(1 shl 22))

    }
}
