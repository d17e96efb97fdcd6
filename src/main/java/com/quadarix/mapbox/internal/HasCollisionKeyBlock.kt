/*
 * Adds the literal hasCollision, the property key that HasCollisionFalseBlock reads through get.
 */
package com.quadarix.mapbox.internal

import com.mapbox.maps.extension.style.expressions.generated.Expression

internal object HasCollisionKeyBlock: (Expression.ExpressionBuilder) -> Unit {
    override fun invoke(builder: Expression.ExpressionBuilder) {
        builder.literal("hasCollision")
    }
}
