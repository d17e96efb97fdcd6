/*
 * Writes the literal "hasCollision" into the builder; NoCollisionFilter wraps it in a get to read
 * the flag.
 */
package com.quadarix.mapbox.internal

import com.mapbox.maps.extension.style.expressions.generated.Expression

/** ["get", "hasCollision"] */
internal object HasCollisionKey {
    fun applyTo(builder: Expression.ExpressionBuilder) {
        builder.literal("hasCollision")
    }
}
