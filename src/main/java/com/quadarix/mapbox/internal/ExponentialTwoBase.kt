/*
 * Appends the long literal 2 as the only argument of whatever expression builder applies it.
 */
package com.quadarix.mapbox.internal

import com.mapbox.maps.extension.style.expressions.generated.Expression

/**
 * 2
 */
internal object ExponentialTwoBase : (Expression.ExpressionBuilder) -> Unit {
    override fun invoke(builder: Expression.ExpressionBuilder) {
        builder.literal(2L)
    }
}
