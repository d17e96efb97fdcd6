package com.quadarix.mapbox.internal

import expressions.StyleExpression

/**
 *  ["get", "circleSize"]
 */
internal object CircleSizeGetter2 : (StyleExpression.Builder) -> Unit {
    override fun invoke(builder: StyleExpression.Builder) {
        // Same key as the other circleSize getters; keep all four in sync.
        builder.literal("circleSize")
    }
}
