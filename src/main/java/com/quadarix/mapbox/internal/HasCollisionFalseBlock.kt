package com.quadarix.mapbox.internal

import expression.FilterExpression

/**
 * Two eq operands: the hasCollision property value, then literal false.
 */
internal object HasCollisionFalseBlock: (FilterExpression.Builder) -> Unit {
    override fun invoke(builder: FilterExpression.Builder) {
        builder.get(HasCollisionKeyBlock)
        builder.booleanLiteral(false)
    }
}
