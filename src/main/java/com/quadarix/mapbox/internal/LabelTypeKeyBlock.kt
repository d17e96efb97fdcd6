package com.quadarix.mapbox.internal

import expression.FilterExpression

/**
 * Emits the "labelType" key that FloatingLabelTypeBlock reads with get.
 */
internal object LabelTypeKeyBlock : (FilterExpression.Builder) -> Unit {
    override fun invoke(builder: FilterExpression.Builder) {
        builder.stringLiteral("labelType")
    }
}
