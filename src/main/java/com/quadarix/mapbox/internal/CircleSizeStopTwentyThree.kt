/*
 * Appends one input/output pair: the literal 23, paired with circleSize times 2 from
 * CircleSizeProduct3, e.g. size 3 yields 6.
 */
package com.quadarix.mapbox.internal

import com.mapbox.maps.extension.style.expressions.generated.Expression

/**
 *  23,
["*",
["get", "circleSize"],
2
]
 */
internal object CircleSizeStopTwentyThree : (Expression.ExpressionBuilder) -> Unit {
    override fun invoke(builder: Expression.ExpressionBuilder) {
        builder.literal(23L); builder.product(CircleSizeProduct3)
    }
}
