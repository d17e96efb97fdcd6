package com.quadarix.mapbox.internal

import expression.FilterExpression

/**
 * Emits only the string literal "fillOpacity" as an expression argument.
 */
internal object FillOpacityBlock: (FilterExpression.Builder) -> Unit {
    override fun invoke(builder: FilterExpression.Builder) {
        builder.stringLiteral("fillOpacity")
    }
}
