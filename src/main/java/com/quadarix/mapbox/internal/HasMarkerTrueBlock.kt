/*
 * Appends a get of hasMarker and the literal true; wrapped in eq, it matches features whose
 * hasMarker is true.
 */
package com.quadarix.mapbox.internal

import com.mapbox.maps.extension.style.expressions.generated.Expression

internal object HasMarkerTrueBlock: (Expression.ExpressionBuilder) -> Unit {
    override fun invoke(builder: Expression.ExpressionBuilder) {
        builder.get(HasMarkerKeyBlock)
        builder.literal(true)
    }
}
