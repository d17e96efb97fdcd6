package com.quadarix.mapbox.internal

import expression.FilterExpression

/**
 * Emits only the string literal "labelHaloColor" as an expression argument.
 */
internal object LabelHaloColorBlock: (FilterExpression.Builder) -> Unit {
    override fun invoke(builder: FilterExpression.Builder) {
        builder.stringLiteral("labelHaloColor")
    }
}
