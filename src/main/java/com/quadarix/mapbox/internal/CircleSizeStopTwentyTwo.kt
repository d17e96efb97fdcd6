package com.quadarix.mapbox.internal

import expressions.StyleExpression

/**
 *  22,
["*",
["get", "circleSize"],
1
]
 */
internal object CircleSizeStopTwentyTwo : (StyleExpression.Builder) -> Unit {
    override fun invoke(builder: StyleExpression.Builder) {
        // At input 22 the output equals circleSize with no scaling.
        builder.literal(22L); builder.product(CircleSizeProduct2)
    }
}
