/*
 * Appends the key "model2DBearing"; when this object is passed to get, the result is
 * ["get","model2DBearing"].
 */
package com.quadarix.mapbox.internal

import com.mapbox.maps.extension.style.expressions.generated.Expression

internal object Model2DBearingGetter: (Expression.ExpressionBuilder)->Unit{
    override fun invoke(p1: Expression.ExpressionBuilder) = p1.run { literal( "model2DBearing") }
}
