/*
 * Appends the key "model2DScale", which Model2DScaleProduct passes to get to read the feature's
 * scale.
 */
package com.quadarix.mapbox.internal

import com.mapbox.maps.extension.style.expressions.generated.Expression

internal object Model2DScaleGetter: (Expression.ExpressionBuilder)->Unit{
    override fun invoke(p1: Expression.ExpressionBuilder) = p1.run { literal( "model2DScale") }
}
