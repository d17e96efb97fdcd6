package com.quadarix.mapbox.internal

import expression.FilterExpression

/**
 * Emits only the string literal "labelHaloWidth" as an expression argument.
 */
internal object LabelHaloWidthBlock: (FilterExpression.Builder) -> Unit {
    override fun invoke(builder: FilterExpression.Builder) {
        builder.stringLiteral("labelHaloWidth")
    }
}
