/*
 * Appends the number 22 and then model2DScale times 1, built by Model2DScaleProductAlt, in that
 * order.
 */
package com.quadarix.mapbox.internal

import com.mapbox.maps.extension.style.expressions.generated.Expression

internal object Model2DScaleStopTwo: (Expression.ExpressionBuilder)->Unit {
    override fun invoke(p1: Expression.ExpressionBuilder) = p1.run {
        literal(22)
        product(Model2DScaleProductAlt)
    }
}
