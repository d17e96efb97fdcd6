/*
 * Writes the literal property name "iconOpacity" into the builder for a get expression.
 */
package com.quadarix.mapbox.internal

import com.mapbox.maps.extension.style.expressions.generated.Expression

internal object IconOpacityKey {
    fun applyTo(builder: Expression.ExpressionBuilder) {
        builder.literal("iconOpacity")
    }
}
