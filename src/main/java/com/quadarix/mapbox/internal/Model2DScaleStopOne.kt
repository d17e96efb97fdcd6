/*
 * Appends the number 1 and then model2DScale times 1/4194304, keeping the number before its
 * product.
 */
package com.quadarix.mapbox.internal

import com.mapbox.maps.extension.style.expressions.generated.Expression

internal object Model2DScaleStopOne: (Expression.ExpressionBuilder)->Unit {
    override fun invoke(p1: Expression.ExpressionBuilder) = p1.run{
        literal(1)
        product(Model2DScaleProduct)
    }
}
