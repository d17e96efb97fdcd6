/*
 * Appends a get of the hasCollision property and the literal false, which become the operands of
 * an enclosing comparison.
 */
package com.quadarix.mapbox.internal

import com.mapbox.maps.extension.style.expressions.generated.Expression

internal object HasCollisionFalseBlock: (Expression.ExpressionBuilder) -> Unit {
    override fun invoke(builder: Expression.ExpressionBuilder) {
        builder.get(HasCollisionKeyBlock)
        builder.literal(false)
    }
}
