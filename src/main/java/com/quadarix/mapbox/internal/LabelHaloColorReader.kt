package com.quadarix.mapbox.internal

import expressions.StyleExpression

/**
 *  ["get", "labelHaloColor"]
 */
internal object LabelHaloColorReader : (StyleExpression.Builder) -> Unit {
    override fun invoke(builder: StyleExpression.Builder) {
        // Emits exactly the same key as LabelHaloColorGetter; keep both strings identical.
        builder.literal("labelHaloColor")
    }
}
