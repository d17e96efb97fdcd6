/*
 * Writes the literal "formattedLabel" into the builder, so the enclosing get reads each feature's
 * formatted label.
 */
package com.quadarix.mapbox.internal

import com.mapbox.maps.extension.style.expressions.generated.Expression

/** ["get", "formattedLabel"] */
internal object FormattedLabelReader {
    fun applyTo(builder: Expression.ExpressionBuilder) {
        builder.literal("formattedLabel")
    }
}
