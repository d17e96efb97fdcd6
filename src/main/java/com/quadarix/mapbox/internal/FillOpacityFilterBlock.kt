package com.quadarix.mapbox.internal

import expression.FilterExpression

/**
 * Emits the same "fillOpacity" literal as FillOpacityBlock, for filter use.
 */
internal object FillOpacityFilterBlock: (FilterExpression.Builder) -> Unit {
    override fun invoke(builder: FilterExpression.Builder) {
        builder.stringLiteral("fillOpacity")
    }
}
