/*
 * Appends the string literal labelMaxWidth; ZoomRangeMatcher2 passes it to builder.get for the
 * match fallback.
 */
package com.quadarix.mapbox.internal

import com.mapbox.maps.extension.style.expressions.generated.Expression

/**
 *  ["get", "labelMaxWidth"]
 */
internal object LabelMaxWidthReader : (Expression.ExpressionBuilder) -> Unit {
    override fun invoke(builder: Expression.ExpressionBuilder) {
        builder.literal("labelMaxWidth")
    }
}
