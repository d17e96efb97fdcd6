package com.quadarix.mapbox.internal

import expressions.StyleExpression

/**
 *  ["get", "sortKey"]
 */
internal object SortKeyGetter2 : (StyleExpression.Builder) -> Unit {
    override fun invoke(builder: StyleExpression.Builder) {
        // Emits the key alone; the caller wraps it, so no operator belongs here.
        builder.literal("sortKey")
    }
}
