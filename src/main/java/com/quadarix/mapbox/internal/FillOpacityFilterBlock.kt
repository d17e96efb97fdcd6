/*
 * Adds the string literal fillOpacity to the caller's builder, the same value that
 * FillOpacityBlock adds.
 */
package com.quadarix.mapbox.internal

import com.mapbox.maps.extension.style.expressions.generated.Expression

internal object FillOpacityFilterBlock: (Expression.ExpressionBuilder) -> Unit {
    override fun invoke(builder: Expression.ExpressionBuilder) {
        builder.literal("fillOpacity")
    }
}
