/*
 * Appends two == sub-expressions to the caller's builder: the IS2DFEATURE attribute equals true,
 * then elevated2DModel equals false; the enclosing operator decides how they combine.
 */
package com.quadarix.mapbox.internal

import com.mapbox.maps.extension.style.expressions.generated.Expression

internal object MapRenderer2DFeatureGroup : (Expression.ExpressionBuilder) -> Unit {
    override fun invoke(builder: Expression.ExpressionBuilder) {
        configure2DFeatureFilters(builder)
    }

    private fun configure2DFeatureFilters(builder: Expression.ExpressionBuilder) {
        builder.eq(MapRendererIs2DFeatureFilter)
        builder.eq(MapRendererElevated2DModelFilter)
    }
}
