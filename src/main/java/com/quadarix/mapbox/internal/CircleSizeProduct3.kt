/*
 * Supplies product factors: circleSize read through CircleSizeGetter3, times the long literal 2,
 * so a size of 5 gives 10.
 */
package com.quadarix.mapbox.internal

import com.mapbox.maps.extension.style.expressions.generated.Expression

/**
 * ["*",
["get", "circleSize"],
2
]
 */
internal object CircleSizeProduct3 : (Expression.ExpressionBuilder) -> Unit {
    override fun invoke(builder: Expression.ExpressionBuilder) {
        builder.get(CircleSizeGetter3); builder.literal(2L)
    }
}
