/*
 * Writes the literal "labelMaxWidth" into the builder; LabelMaxWidthRange puts it in a get as the
 * match input.
 */
package com.quadarix.mapbox.internal

import com.mapbox.maps.extension.style.expressions.generated.Expression

/** ["get", "labelMaxWidth"] */
internal object LabelMaxWidthKey {
    fun applyTo(builder: Expression.ExpressionBuilder) {
        builder.literal("labelMaxWidth")
    }
}
