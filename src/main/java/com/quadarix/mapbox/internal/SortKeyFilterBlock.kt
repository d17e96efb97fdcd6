package com.quadarix.mapbox.internal

import expression.FilterExpression

/**
 * Emits the same "sortKey" literal as SortKeyBlock, for filter use.
 */
internal object SortKeyFilterBlock: (FilterExpression.Builder) -> Unit {
    override fun invoke(builder: FilterExpression.Builder) {
        builder.stringLiteral("sortKey")
    }
}
