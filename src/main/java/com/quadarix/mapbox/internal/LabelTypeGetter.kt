package com.quadarix.mapbox.internal

import com.mapbox.maps.extension.style.expressions.generated.Expression

/**
 *  ["get", "labelType"]
 *
 * GraphicLabelType reuses this object, so changing "labelType" here changes that pairing too.
 */
internal object LabelTypeGetter : (Expression.ExpressionBuilder) -> Unit {
    override fun invoke(builder: Expression.ExpressionBuilder) {
        // Emits the key alone; FlatLabelTypeMatcher compares its value against FLAT.
        builder.literal("labelType")
    }
}
