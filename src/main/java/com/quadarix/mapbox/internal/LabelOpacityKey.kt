/*
 * Writes the literal property name "labelOpacity" into the builder for a get expression.
 */
package com.quadarix.mapbox.internal

import com.mapbox.maps.extension.style.expressions.generated.Expression

internal object LabelOpacityKey {
    fun applyTo(builder: Expression.ExpressionBuilder) {
        builder.literal("labelOpacity")
    }
}
