/*
 * Writes the literal property name "iconPlacement" into the builder for a get expression.
 */
package com.quadarix.mapbox.internal

import com.mapbox.maps.extension.style.expressions.generated.Expression

internal object IconPlacementKey {
    fun applyTo(builder: Expression.ExpressionBuilder) {
        builder.literal("iconPlacement")
    }
}
