package com.quadarix.mapbox.internal

import expressions.StyleExpression

/**
 *  ["get", "height"]
 */
internal object HeightGetter : (StyleExpression.Builder) -> Unit {
    override fun invoke(builder: StyleExpression.Builder) {
        // Emits the key alone; the enclosing get() turns it into a property read.
        builder.literal("height")
    }
}
