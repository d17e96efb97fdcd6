/*
 * Appends ["get","hasCollision"] and true, so AllOfFilter's eq keeps features whose hasCollision
 * equals true.
 */
package com.quadarix.mapbox.internal

import com.mapbox.maps.extension.style.expressions.generated.Expression

internal object HasCollisionTrue: (Expression.ExpressionBuilder)->Unit {
    override fun invoke(p1: Expression.ExpressionBuilder) = p1.run {
        get((HasCollisionGetter))
        literal(true)
    }
}
