/*
 * Appends two == tests, hasMarker equal to true and labelType equal to the floating type; inside
 * an any, either one passing is enough.
 */
package com.quadarix.mapbox.internal

import com.mapbox.maps.extension.style.expressions.generated.Expression

internal object AnyMarkerOrFloatingBlock: (Expression.ExpressionBuilder) -> Unit {
    override fun invoke(builder: Expression.ExpressionBuilder) {
        builder.eq(HasMarkerTrueBlock)
        builder.eq(FloatingLabelTypeBlock)
    }
}
