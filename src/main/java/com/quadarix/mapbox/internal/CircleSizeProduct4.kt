package com.quadarix.mapbox.internal

import expressions.StyleExpression

/**
 * ["*",
["get", "circleSize"],
4
]
 */
internal object CircleSizeProduct4 : (StyleExpression.Builder) -> Unit {
    override fun invoke(builder: StyleExpression.Builder) {
        // Factor 4 is twice the ×2 stop: circleSize 10 yields 40.
        builder.get(CircleSizeGetter4); builder.literal(4L)
    }
}
