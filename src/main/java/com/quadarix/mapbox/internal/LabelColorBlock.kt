package com.quadarix.mapbox.internal

import expression.FilterExpression

/**
 * Emits only the string literal "labelColor" as an expression argument.
 */
internal object LabelColorBlock: (FilterExpression.Builder) -> Unit {
    override fun invoke(builder: FilterExpression.Builder) {
        builder.stringLiteral("labelColor")
    }
}
