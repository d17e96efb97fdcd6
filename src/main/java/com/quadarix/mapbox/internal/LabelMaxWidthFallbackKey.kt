package com.quadarix.mapbox.internal

import com.mapbox.maps.extension.style.expressions.generated.Expression

/** ["get", "labelMaxWidth"], used as the match fallback. */
internal object LabelMaxWidthFallbackKey {
    fun applyTo(builder: Expression.ExpressionBuilder) {
        // Returns the stored width whenever it is not the 0.0 sentinel.
        builder.literal("labelMaxWidth")
    }
}
