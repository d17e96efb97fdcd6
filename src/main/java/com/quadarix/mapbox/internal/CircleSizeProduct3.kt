package com.quadarix.mapbox.internal

import expressions.StyleExpression

/**
 * ["*",
["get", "circleSize"],
2
]
 */
internal object CircleSizeProduct3 : (StyleExpression.Builder) -> Unit {
    override fun invoke(builder: StyleExpression.Builder) {
        // Factor 2: a circleSize of 10 yields 20 at this stop.
        builder.get(CircleSizeGetter3); builder.literal(2L)
    }
}
