/*
 * Fills an image expression with a get of each feature's model2DImageId property, so the image id
 * is read per feature rather than fixed.
 */
package com.quadarix.mapbox.internal

import com.mapbox.maps.extension.style.expressions.generated.Expression

internal object ImageExpression : (Expression.ImageBuilder) -> Unit {
    fun configure(image: Expression.ImageBuilder) {
        image.get(Model2DImageIdExpression)
    }

    override fun invoke(image: Expression.ImageBuilder): Unit = configure(image)

    internal object Model2DImageIdExpression : (Expression.ExpressionBuilder) -> Unit {
        override fun invoke(exp: Expression.ExpressionBuilder) {
            exp.literal("model2DImageId")
        }
    }
}
