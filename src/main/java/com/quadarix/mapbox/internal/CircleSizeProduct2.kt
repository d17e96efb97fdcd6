package com.quadarix.mapbox.internal

import expressions.StyleExpression

/**
 * ["*",
["get", "circleSize"],
1
]
 */
internal object CircleSizeProduct2 : (StyleExpression.Builder) -> Unit {
    override fun invoke(builder: StyleExpression.Builder) {
        // The factor 1 keeps this stop's output exactly equal to circleSize.
        builder.get(CircleSizeGetter2); builder.literal(1L)
    }
}
