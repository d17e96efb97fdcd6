/*
 * Adds the string literal fillColor to the caller's builder, the same value that FillColorBlock
 * adds.
 */
package com.quadarix.mapbox.internal

import com.mapbox.maps.extension.style.expressions.generated.Expression

internal object FillColorFilterBlock: (Expression.ExpressionBuilder) -> Unit {
    override fun invoke(builder: Expression.ExpressionBuilder) {
        builder.literal("fillColor")
    }
}
