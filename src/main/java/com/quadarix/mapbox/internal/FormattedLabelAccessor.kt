/*
 * Writes the literal property name "formattedLabel" into the builder, as the key of a get
 * expression.
 */
package com.quadarix.mapbox.internal

import com.mapbox.maps.extension.style.expressions.generated.Expression

internal object FormattedLabelAccessor {
    fun applyTo(builder: Expression.ExpressionBuilder) {
        builder.literal("formattedLabel")
    }
}
