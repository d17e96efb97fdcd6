/*
 * Writes the same literal "iconPlacement" as IconPlacementKey into the builder, read through get.
 */
package com.quadarix.mapbox.internal

import com.mapbox.maps.extension.style.expressions.generated.Expression

/** ["get", "iconPlacement"] */
internal object IconPlacementKeyAlt {
    fun applyTo(builder: Expression.ExpressionBuilder) {
        builder.literal("iconPlacement")
    }
}
