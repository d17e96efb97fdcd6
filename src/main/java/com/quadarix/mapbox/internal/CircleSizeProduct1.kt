package com.quadarix.mapbox.internal

import expressions.StyleExpression

/**
 * ["*",
["get", "circleSize"],
2.384185791015625E-7
]
 */
internal object CircleSizeProduct1 : (StyleExpression.Builder) -> Unit {
    override fun invoke(builder: StyleExpression.Builder) {
        // 2.384185791015625E-7 is 2^-22, so a circleSize of 4194304 yields 1.
        builder.get(CircleSizeGetter1); builder.literal(2.384185791015625E-7)
    }
}
