/*
 * Adds the literal hasMarker, the property key that HasMarkerTrueBlock passes to get.
 */
package com.quadarix.mapbox.internal

import com.mapbox.maps.extension.style.expressions.generated.Expression

internal object HasMarkerKeyBlock: (Expression.ExpressionBuilder) -> Unit {
    override fun invoke(builder: Expression.ExpressionBuilder) {
        builder.literal("hasMarker")
    }
}
