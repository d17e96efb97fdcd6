package com.quadarix.mapbox.internal

import expressions.StyleExpression

/**
 *  ["get", "labelType"]
 */
internal object LabelTypeGetter : (StyleExpression.Builder) -> Unit {
    override fun invoke(builder: StyleExpression.Builder) {
        // Emits the key alone; FlatLabelTypeMatcher compares its value against FLAT.
        builder.literal("labelType")
    }
}
