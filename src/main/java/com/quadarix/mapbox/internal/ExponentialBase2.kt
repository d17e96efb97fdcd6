package com.quadarix.mapbox.internal

import com.mapbox.maps.extension.style.expressions.generated.Expression

/**
 * The only step is p1.literal(2), and its Unit result satisfies the function type.
 */
internal object ExponentialBase2: (Expression.ExpressionBuilder)->Unit{
    override fun invoke(p1: Expression.ExpressionBuilder)= p1.literal(2)
}
