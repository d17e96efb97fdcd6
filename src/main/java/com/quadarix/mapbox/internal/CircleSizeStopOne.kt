/*
 * Appends one input/output pair: the long literal 1, followed by the product expression that
 * CircleSizeProduct1 builds from circleSize.
 */
package com.quadarix.mapbox.internal

import com.mapbox.maps.extension.style.expressions.generated.Expression

/**
 *  1,
["*",
["get", "circleSize"],
2.384185791015625E-7
]
 */
internal object CircleSizeStopOne : (Expression.ExpressionBuilder) -> Unit {
    override fun invoke(builder: Expression.ExpressionBuilder) {
        builder.literal(1L); builder.product(CircleSizeProduct1)
    }
}
