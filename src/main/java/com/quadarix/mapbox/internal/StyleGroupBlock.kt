package com.quadarix.mapbox.internal

import expression.FilterExpression

/**
 * Adds two eq checks: the polygon matcher, then the not-clip-layer matcher.
 */
internal object StyleGroupBlock: (FilterExpression.Builder) -> Unit {
    override fun invoke(builder: FilterExpression.Builder) {
        builder.eq(IsPolygonMatcher)
        builder.eq(IsNotClipLayerMatcher)
    }
}
