/*
 * Supplies the two factors for the enclosing product: a model2DScale read through
 * Model2DScaleGetterAlt, and 1, which leaves that value unchanged.
 */
package com.quadarix.mapbox.internal

import com.mapbox.maps.extension.style.expressions.generated.Expression

internal object Model2DScaleProductAlt : (Expression.ExpressionBuilder)->Unit {
    override fun invoke(p1: Expression.ExpressionBuilder) = p1.run {
        get(Model2DScaleGetterAlt)
        literal(1)
    }
}
