package com.quadarix.mapbox.internal

import expression.FilterExpression

/**
 * Emits only the string literal "sortKey" as an expression argument.
 */
internal object SortKeyBlock: (FilterExpression.Builder) -> Unit {
    override fun invoke(builder: FilterExpression.Builder) {
        builder.stringLiteral("sortKey")
    }
}
