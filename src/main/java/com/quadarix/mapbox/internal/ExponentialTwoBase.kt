package com.quadarix.mapbox.internal

import expressions.StyleExpression

/**
 * 2
 */
internal object ExponentialTwoBase : (StyleExpression.Builder) -> Unit {
    override fun invoke(builder: StyleExpression.Builder) {
        // Written as the Long 2L, matching the integer 2 in the doc.
        builder.literal(2L)
    }
}
