package com.quadarix.mapbox.internal

import expression.FilterExpression

/**
 * Emits the "hasMarker" key that HasMarkerTrueBlock reads with get.
 */
internal object HasMarkerKeyBlock: (FilterExpression.Builder) -> Unit {
    override fun invoke(builder: FilterExpression.Builder) {
        builder.stringLiteral("hasMarker")
    }
}
