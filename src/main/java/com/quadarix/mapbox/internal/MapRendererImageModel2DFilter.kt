package com.quadarix.mapbox.internal

import com.mapbox.maps.extension.style.expressions.generated.Expression

/**
 * This takes an Expression.ImageBuilder builder, unlike the Expression.ExpressionBuilder builders of the other objects here.
 */
internal object MapRendererImageModel2DFilter : (Expression.ImageBuilder) -> Unit {
    override fun invoke(builder: Expression.ImageBuilder) {
        configureImageModel2D(builder)
    }

    private fun configureImageModel2D(builder: Expression.ImageBuilder) {
        builder.get(MapRendererModel2DImageIdReader)
    }
}
