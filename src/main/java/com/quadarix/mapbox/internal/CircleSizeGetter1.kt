/*
 * Appends the string literal circleSize to the builder; passed to builder.get, as
 * CircleSizeProduct1 does, it reads that feature property.
 */
package com.quadarix.mapbox.internal

import com.mapbox.maps.extension.style.expressions.generated.Expression

/**
 *  ["get", "circleSize"]
 */
internal object CircleSizeGetter1 : (Expression.ExpressionBuilder) -> Unit {
    override fun invoke(builder: Expression.ExpressionBuilder) {
        builder.literal("circleSize")
    }
}
