package com.quadarix.mapbox.internal

import expressions.StyleExpression

/**
 *  23,
["*",
["get", "circleSize"],
2
]
 */
internal object CircleSizeStopTwentyThree : (StyleExpression.Builder) -> Unit {
    override fun invoke(builder: StyleExpression.Builder) {
        // One step past 22 the output doubles to circleSize × 2.
        builder.literal(23L); builder.product(CircleSizeProduct3)
    }
}
