package com.quadarix.mapbox.internal

import expression.FilterExpression

/**
 * Emits the same "fillColor" literal as FillColorBlock, for filter use.
 */
internal object FillColorFilterBlock: (FilterExpression.Builder) -> Unit {
    override fun invoke(builder: FilterExpression.Builder) {
        builder.stringLiteral("fillColor")
    }
}
