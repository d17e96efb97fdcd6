/*
 * Fills an equality check with a get keyed by HasCollisionKey, then false, so features whose
 * hasCollision is false pass.
 */
package com.quadarix.mapbox.internal

import com.mapbox.maps.extension.style.expressions.generated.Expression

/** ["==", ["get", "hasCollision"], false] */
internal object NoCollisionFilter {
    fun applyTo(builder: Expression.ExpressionBuilder) {
        builder.get(HasCollisionKey::applyTo)
        builder.literal(false)
    }
}
