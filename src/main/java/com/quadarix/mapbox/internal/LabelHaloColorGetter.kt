package com.quadarix.mapbox.internal

import expressions.StyleExpression

/**
 *  ["get", "labelHaloColor"]
 */
internal object LabelHaloColorGetter : (StyleExpression.Builder) -> Unit {
    override fun invoke(builder: StyleExpression.Builder) {
        // Emits the key alone; the enclosing get() builds ["get", "labelHaloColor"].
        builder.literal("labelHaloColor")
    }
}
