package com.quadarix.mapbox.internal

import expressions.StyleExpression

/**
 *  ["get", "labelMaxWidth"]
 */
internal object LabelMaxWidthGetter : (StyleExpression.Builder) -> Unit {
    override fun invoke(builder: StyleExpression.Builder) {
        // Emits the key alone; ZoomRangeMatcher2 reads it as the match input.
        builder.literal("labelMaxWidth")
    }
}
