/*
 * Appends the key "model2DScale", which Model2DScaleProductFourth passes to get before multiplying
 * by 4.
 */
package com.quadarix.mapbox.internal

import com.mapbox.maps.extension.style.expressions.generated.Expression

internal object Model2DScaleGetterFourth: (Expression.ExpressionBuilder)->Unit{
    override fun invoke(p1: Expression.ExpressionBuilder) = p1.run { literal( "model2DScale") }
}
