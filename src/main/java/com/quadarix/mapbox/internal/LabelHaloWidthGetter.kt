package com.quadarix.mapbox.internal

import expressions.StyleExpression

/**
 *  ["get", "labelHaloWidth"]
 */
internal object LabelHaloWidthGetter : (StyleExpression.Builder) -> Unit {
    /**
     * Emits the key alone; renaming it breaks lookups of labelHaloWidth on features.
     */
    override fun invoke(builder: StyleExpression.Builder) {
        builder.literal("labelHaloWidth")
    }
}
