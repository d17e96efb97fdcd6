package com.quadarix.mapbox.internal

import expression.FilterExpression

/**
 * Emits only the string literal "fillColor" as an expression argument.
 */
internal object FillColorBlock: (FilterExpression.Builder) -> Unit {
    override fun invoke(builder: FilterExpression.Builder) {
        builder.stringLiteral("fillColor")
    }
}
