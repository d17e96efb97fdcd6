package com.quadarix.mapbox.internal

import expression.FilterExpression

/**
 * Emits only the string literal "labelOpacity" as an expression argument.
 */
internal object LabelOpacityBlock: (FilterExpression.Builder) -> Unit {
    override fun invoke(builder: FilterExpression.Builder) {
        builder.stringLiteral("labelOpacity")
    }
}
