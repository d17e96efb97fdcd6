/*
 * Supplies the two factors for the enclosing product: a model2DScale read through
 * Model2DScaleGetterFourth, and 4.
 */
package com.quadarix.mapbox.internal

import com.mapbox.maps.extension.style.expressions.generated.Expression

internal object Model2DScaleProductFourth : (Expression.ExpressionBuilder)->Unit{
    override fun invoke(p1: Expression.ExpressionBuilder) = p1.run {
        get(Model2DScaleGetterFourth)
        literal(4)
    }
}
