/*
 * Appends the key "labelAnchor"; when this object is passed to get, the result is
 * ["get","labelAnchor"].
 */
package com.quadarix.mapbox.internal

import com.mapbox.maps.extension.style.expressions.generated.Expression

internal object LabelAnchorGetter: (Expression.ExpressionBuilder)->Unit {
    override fun invoke(p1: Expression.ExpressionBuilder) = p1.run { literal("labelAnchor") }
}
