package com.quadarix.mapbox.internal

import expressions.StyleExpression

/**
 *  ["get", "labelOpacity"]
 */
internal object LabelOpacityGetter : (StyleExpression.Builder) -> Unit {
    /**
     * Only the key string is emitted here; the surrounding get() supplies the operator.
     */
    override fun invoke(builder: StyleExpression.Builder) {
        builder.literal("labelOpacity")
    }
}
