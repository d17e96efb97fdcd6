package com.quadarix.mapbox.internal

import com.mapbox.maps.extension.style.expressions.generated.Expression

/** ["match", ["get", "labelMaxWidth"], 0.0, 9999999999.0, ["get", "labelMaxWidth"]]: a width of 0 means no limit. */
internal object LabelMaxWidthRange {
    fun applyTo(builder: Expression.ExpressionBuilder) {
        builder.get(LabelMaxWidthKey::applyTo)
        // Input 0.0 becomes 9999999999.0, and any other width, such as 120, passes unchanged.
        builder.literal(0.0)
        builder.literal(9_999_999_999.0)
        builder.get(LabelMaxWidthFallbackKey::applyTo)
    }
}
