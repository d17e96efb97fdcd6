/*
 * Adds the string literal model3DRotation to an expression builder, naming the feature property to
 * read.
 */
package com.quadarix.mapbox.internal

import com.mapbox.maps.extension.style.expressions.generated.Expression

internal object Model3DRotationExpression : (Expression.ExpressionBuilder) -> Unit {
    override fun invoke(exp: Expression.ExpressionBuilder) {
        exp.literal("model3DRotation")
    }
}
