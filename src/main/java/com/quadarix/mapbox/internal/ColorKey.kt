/*
 * Writes the literal property name "color" into the builder, as the key of a get expression.
 */
package com.quadarix.mapbox.internal

import com.mapbox.maps.extension.style.expressions.generated.Expression

/** ["get", "color"] */
internal object ColorKey {
    fun applyTo(builder: Expression.ExpressionBuilder) {
        builder.literal("color")
    }
}
