package com.quadarix.mapbox.internal

import expression.FilterExpression

/**
 * Emits the same "labelHaloWidth" literal as LabelHaloWidthBlock, for filter use.
 */
internal object LabelHaloWidthFilterBlock: (FilterExpression.Builder) -> Unit {
    override fun invoke(builder: FilterExpression.Builder) {
        builder.stringLiteral("labelHaloWidth")
    }
}
