package com.quadarix.mapbox.internal

import expressions.StyleExpression

/**
 *  ["get", "labelMaxWidth"]
 */
internal object LabelMaxWidthReader : (StyleExpression.Builder) -> Unit {
    override fun invoke(builder: StyleExpression.Builder) {
        // Emits exactly the same key as LabelMaxWidthGetter; it is the match fallback.
        builder.literal("labelMaxWidth")
    }
}
