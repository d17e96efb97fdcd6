package com.quadarix.mapbox.internal

import expression.FilterExpression

/**
 * Two eq operands: the hasMarker property value, then literal true.
 */
internal object HasMarkerTrueBlock: (FilterExpression.Builder) -> Unit {
    override fun invoke(builder: FilterExpression.Builder) {
        builder.get(HasMarkerKeyBlock)
        builder.booleanLiteral(true)
    }
}
