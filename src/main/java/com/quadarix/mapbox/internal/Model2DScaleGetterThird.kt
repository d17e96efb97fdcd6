/*
 * Appends the key "model2DScale", which Model2DScaleProductThird passes to get before multiplying
 * by 2.
 */
package com.quadarix.mapbox.internal

import com.mapbox.maps.extension.style.expressions.generated.Expression

internal object Model2DScaleGetterThird: (Expression.ExpressionBuilder)->Unit{
    override fun invoke(p1: Expression.ExpressionBuilder) = p1.run { literal( "model2DScale") }
}
