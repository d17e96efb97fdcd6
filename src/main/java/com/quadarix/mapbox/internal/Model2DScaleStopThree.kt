/*
 * Appends the number 23 and then model2DScale times 2, built by Model2DScaleProductThird, in that
 * order.
 */
package com.quadarix.mapbox.internal

import com.mapbox.maps.extension.style.expressions.generated.Expression

internal object Model2DScaleStopThree: (Expression.ExpressionBuilder)->Unit {
    override fun invoke(p1: Expression.ExpressionBuilder) = p1.run {
        literal(23)
        product(Model2DScaleProductThird)
    }
}
