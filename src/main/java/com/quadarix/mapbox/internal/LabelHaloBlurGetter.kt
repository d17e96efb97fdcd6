/*
 * Appends the string literal labelHaloBlur; passed to builder.get, it reads that feature property.
 */
package com.quadarix.mapbox.internal

import com.mapbox.maps.extension.style.expressions.generated.Expression

/**
 *  ["get", "labelHaloBlur"]
 */
internal object LabelHaloBlurGetter : (Expression.ExpressionBuilder) -> Unit {
    override fun invoke(builder: Expression.ExpressionBuilder) {
        builder.literal("labelHaloBlur")
    }
}
