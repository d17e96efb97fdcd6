/*
 * Writes the literal property name "sortKey" into the builder for a get expression.
 */
package com.quadarix.mapbox.internal

import com.mapbox.maps.extension.style.expressions.generated.Expression

/** ["get", "sortKey"]. */
internal object SortKeyGetter3 {
    fun applyTo(builder: Expression.ExpressionBuilder) {
        builder.literal("sortKey")
    }
}
