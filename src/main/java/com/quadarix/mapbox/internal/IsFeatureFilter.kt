/*
 * Fills an equality check with two operands in order: a get keyed by IsFeatureKey, then literal
 * true.
 */
package com.quadarix.mapbox.internal

import com.mapbox.maps.extension.style.expressions.generated.Expression

/** ["==", ["get", ISFEATURE], true] */
internal object IsFeatureFilter {
    fun applyTo(builder: Expression.ExpressionBuilder) {
        builder.get(IsFeatureKey::applyTo)
        builder.literal(true)
    }
}
