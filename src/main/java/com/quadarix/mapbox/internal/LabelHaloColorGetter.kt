/*
 * Appends the string literal labelHaloColor, producing exactly the same arguments as
 * LabelHaloColorReader.
 */
package com.quadarix.mapbox.internal

import com.mapbox.maps.extension.style.expressions.generated.Expression

/**
 *  ["get", "labelHaloColor"]
 */
internal object LabelHaloColorGetter : (Expression.ExpressionBuilder) -> Unit {
    override fun invoke(builder: Expression.ExpressionBuilder) {
        builder.literal("labelHaloColor")
    }
}
