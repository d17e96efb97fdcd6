/*
 * Adds the literal labelHaloColor to the caller's builder, the same value that LabelHaloColorBlock
 * adds.
 */
package com.quadarix.mapbox.internal

import com.mapbox.maps.extension.style.expressions.generated.Expression

internal object LabelHaloColorFilterBlock: (Expression.ExpressionBuilder) -> Unit {
    override fun invoke(builder: Expression.ExpressionBuilder) {
        builder.literal("labelHaloColor")
    }
}
