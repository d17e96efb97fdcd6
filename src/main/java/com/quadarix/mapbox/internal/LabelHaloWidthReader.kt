package com.quadarix.mapbox.internal

import expressions.StyleExpression

/**
 *  ["get", "labelHaloWidth"]
 */
internal object LabelHaloWidthReader : (StyleExpression.Builder) -> Unit {
    override fun invoke(builder: StyleExpression.Builder) {
        // Emits exactly the same key as LabelHaloWidthGetter; keep both strings identical.
        builder.literal("labelHaloWidth")
    }
}
