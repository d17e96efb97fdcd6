package com.quadarix.mapbox.internal

import expressions.StyleExpression

/**
 *  1,
["*",
["get", "circleSize"],
2.384185791015625E-7
]
 */
internal object CircleSizeStopOne : (StyleExpression.Builder) -> Unit {
    override fun invoke(builder: StyleExpression.Builder) {
        // Input 1 pairs with circleSize × 2^-22, a near-zero output.
        builder.literal(1L); builder.product(CircleSizeProduct1)
    }
}
