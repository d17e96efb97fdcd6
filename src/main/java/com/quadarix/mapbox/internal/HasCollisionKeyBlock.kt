package com.quadarix.mapbox.internal

import expression.FilterExpression

/**
 * Emits the "hasCollision" key that HasCollisionFalseBlock reads with get.
 */
internal object HasCollisionKeyBlock: (FilterExpression.Builder) -> Unit {
    override fun invoke(builder: FilterExpression.Builder) {
        builder.stringLiteral("hasCollision")
    }
}
