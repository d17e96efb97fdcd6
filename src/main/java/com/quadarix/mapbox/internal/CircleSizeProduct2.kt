/*
 * Supplies product factors: circleSize read through CircleSizeGetter2, times the long literal 1,
 * so the value passes through unchanged.
 */
package com.quadarix.mapbox.internal

import com.mapbox.maps.extension.style.expressions.generated.Expression

/**
 * ["*",
["get", "circleSize"],
1
]
 */
internal object CircleSizeProduct2 : (Expression.ExpressionBuilder) -> Unit {
    override fun invoke(builder: Expression.ExpressionBuilder) {
        builder.get(CircleSizeGetter2); builder.literal(1L)
    }
}
