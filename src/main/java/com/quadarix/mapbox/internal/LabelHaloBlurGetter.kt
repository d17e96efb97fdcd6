package com.quadarix.mapbox.internal

import expressions.StyleExpression

/**
 *  ["get", "labelHaloBlur"]
 */
internal object LabelHaloBlurGetter : (StyleExpression.Builder) -> Unit {
    /**
     * Writes only the key; the caller's get() wraps it into a "get" expression.
     */
    override fun invoke(builder: StyleExpression.Builder) {
        builder.literal("labelHaloBlur")
    }
}
