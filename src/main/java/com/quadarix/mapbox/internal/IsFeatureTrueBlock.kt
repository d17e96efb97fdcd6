/*
 * Appends a get of the ISFEATURE attribute and the literal true, which become the operands of an
 * enclosing eq.
 */
package com.quadarix.mapbox.internal

import com.mapbox.maps.extension.style.expressions.generated.Expression

internal object IsFeatureTrueBlock: (Expression.ExpressionBuilder) -> Unit {
    override fun invoke(builder: Expression.ExpressionBuilder) {
        builder.get(IsFeatureKeyBlock)
        builder.literal(true)
    }
}
