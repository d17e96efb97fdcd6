/*
 * Appends the key "hasCollision", which HasCollisionTrue passes to get to read that feature
 * property.
 */
package com.quadarix.mapbox.internal

import com.mapbox.maps.extension.style.expressions.generated.Expression

internal object HasCollisionGetter: (Expression.ExpressionBuilder)->Unit {
    override fun invoke(p1: Expression.ExpressionBuilder)= p1.run {
        literal( "hasCollision")
    }
}
