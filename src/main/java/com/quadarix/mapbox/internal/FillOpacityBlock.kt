/*
 * Adds the string literal fillOpacity as the only argument this block gives the caller's builder.
 */
package com.quadarix.mapbox.internal

import com.mapbox.maps.extension.style.expressions.generated.Expression

internal object FillOpacityBlock: (Expression.ExpressionBuilder) -> Unit {
    override fun invoke(builder: Expression.ExpressionBuilder) {
        builder.literal("fillOpacity")
    }
}
