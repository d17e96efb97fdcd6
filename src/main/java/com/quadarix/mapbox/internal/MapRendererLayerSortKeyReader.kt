/*
 * Pushes the literal sortKey, the same key MapRendererSortKeyReader pushes, so both readers yield
 * identical expressions.
 */
package com.quadarix.mapbox.internal

import com.mapbox.maps.extension.style.expressions.generated.Expression

internal object MapRendererLayerSortKeyReader : (Expression.ExpressionBuilder) -> Unit {
    override fun invoke(builder: Expression.ExpressionBuilder) {
        readLayerSortKey(builder)
    }

    private fun readLayerSortKey(builder: Expression.ExpressionBuilder) {
        builder.literal("sortKey")
    }
}
