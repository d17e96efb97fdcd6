/*
 * Appends the string literal height; passed to builder.get, it reads that feature property.
 */
package com.quadarix.mapbox.internal

import com.mapbox.maps.extension.style.expressions.generated.Expression

/**
 *  ["get", "height"]
 */
internal object HeightGetter : (Expression.ExpressionBuilder) -> Unit {
    override fun invoke(builder: Expression.ExpressionBuilder) {
        builder.literal("height")
    }
}
