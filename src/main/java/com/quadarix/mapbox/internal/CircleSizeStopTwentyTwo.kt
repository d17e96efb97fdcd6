/*
 * Appends one input/output pair: the literal 22, paired with circleSize times 1 from
 * CircleSizeProduct2, i.e. circleSize unchanged.
 */
package com.quadarix.mapbox.internal

import com.mapbox.maps.extension.style.expressions.generated.Expression

/**
 *  22,
["*",
["get", "circleSize"],
1
]
 */
internal object CircleSizeStopTwentyTwo : (Expression.ExpressionBuilder) -> Unit {
    override fun invoke(builder: Expression.ExpressionBuilder) {
        builder.literal(22L); builder.product(CircleSizeProduct2)
    }
}
