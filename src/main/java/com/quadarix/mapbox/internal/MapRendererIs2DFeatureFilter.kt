/*
 * Pushes a get of the IS2DFEATURE attribute and literal true as two operands; wrapped in eq by the
 * 2D feature group, they test for true.
 */
package com.quadarix.mapbox.internal

import com.mapbox.maps.extension.style.expressions.generated.Expression

internal object MapRendererIs2DFeatureFilter : (Expression.ExpressionBuilder) -> Unit {
    override fun invoke(builder: Expression.ExpressionBuilder) {
        configureIs2DFeatureFilter(builder)
    }

    private fun configureIs2DFeatureFilter(builder: Expression.ExpressionBuilder) {
        builder.get(MapRendererIs2DFeatureReader)
        builder.literal(true)
    }
}
