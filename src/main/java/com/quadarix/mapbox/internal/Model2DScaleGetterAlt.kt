package com.quadarix.mapbox.internal

import com.mapbox.maps.extension.style.expressions.generated.Expression

/**
 * Calls p1.literal directly instead of through run, giving the same key as Model2DScaleGetter.
 */
internal object Model2DScaleGetterAlt: (Expression.ExpressionBuilder)->Unit{
    override fun invoke(p1: Expression.ExpressionBuilder) = p1.literal("model2DScale")
}
