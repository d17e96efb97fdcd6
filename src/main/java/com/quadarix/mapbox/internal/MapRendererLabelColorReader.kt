package com.quadarix.mapbox.internal

import com.mapbox.maps.extension.style.expressions.generated.Expression

/**
 * Kept as a stateless object so one shared instance can be passed as a (Expression.ExpressionBuilder) -> Unit.
 */
internal object MapRendererLabelColorReader : (Expression.ExpressionBuilder) -> Unit {
    override fun invoke(builder: Expression.ExpressionBuilder) {
        readLabelColor(builder)
    }

    private fun readLabelColor(builder: Expression.ExpressionBuilder) {
        builder.literal("labelColor")
    }
}
