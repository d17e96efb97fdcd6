/*
 * Supplies product factors: circleSize read through CircleSizeGetter4, times the long literal 4,
 * so a size of 5 gives 20.
 */
package com.quadarix.mapbox.internal

import com.mapbox.maps.extension.style.expressions.generated.Expression

/**
 * ["*",
["get", "circleSize"],
4
]
 */
internal object CircleSizeProduct4 : (Expression.ExpressionBuilder) -> Unit {
    override fun invoke(builder: Expression.ExpressionBuilder) {
        builder.get(CircleSizeGetter4); builder.literal(4L)
    }
}
