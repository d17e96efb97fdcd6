package com.quadarix.mapbox.internal

import expression.FilterExpression

/**
 * Emits only the string literal "labelHaloBlur" as an expression argument.
 */
internal object LabelHaloBlurBlock: (FilterExpression.Builder) -> Unit {
    override fun invoke(builder: FilterExpression.Builder) {
        builder.stringLiteral("labelHaloBlur")
    }
}
