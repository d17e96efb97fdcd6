/*
 * Pushes the literal property name elevated2DModel, which the elevated-model filter wraps in get
 * to read it from each feature.
 */
package com.quadarix.mapbox.internal

import com.mapbox.maps.extension.style.expressions.generated.Expression

internal object MapRendererElevated2DModelReader : (Expression.ExpressionBuilder) -> Unit {
    override fun invoke(builder: Expression.ExpressionBuilder) {
        readElevated2DModel(builder)
    }

    private fun readElevated2DModel(builder: Expression.ExpressionBuilder) {
        builder.literal("elevated2DModel")
    }
}
