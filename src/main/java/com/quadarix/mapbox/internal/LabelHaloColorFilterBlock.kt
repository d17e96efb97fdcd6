package com.quadarix.mapbox.internal

import expression.FilterExpression

/**
 * Emits the same "labelHaloColor" literal as LabelHaloColorBlock, for filter use.
 */
internal object LabelHaloColorFilterBlock: (FilterExpression.Builder) -> Unit {
    override fun invoke(builder: FilterExpression.Builder) {
        builder.stringLiteral("labelHaloColor")
    }
}
