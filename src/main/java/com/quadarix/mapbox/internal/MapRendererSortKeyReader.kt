/*
 * Pushes the literal sortKey, identical to MapRendererLayerSortKeyReader's output, for use as the
 * key in a get expression.
 */
package com.quadarix.mapbox.internal

import com.mapbox.maps.extension.style.expressions.generated.Expression

internal object MapRendererSortKeyReader : (Expression.ExpressionBuilder) -> Unit {
    override fun invoke(builder: Expression.ExpressionBuilder) {
        readSortKey(builder)
    }

    private fun readSortKey(builder: Expression.ExpressionBuilder) {
        builder.literal("sortKey")
    }
}
