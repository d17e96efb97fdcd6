/*
 * Fills an image builder with a get of the labelGraphicId property; the nested object supplies the
 * name because get takes a builder block.
 */
package com.quadarix.mapbox.internal

import com.mapbox.maps.extension.style.expressions.generated.Expression

internal object LabelGraphicExpression : (Expression.ImageBuilder) -> Unit {
    fun configure(image: Expression.ImageBuilder) {
        image.get(LabelGraphicIdExpression)
    }

    override fun invoke(image: Expression.ImageBuilder): Unit = configure(image)

    internal object LabelGraphicIdExpression : (Expression.ExpressionBuilder) -> Unit {
        override fun invoke(exp: Expression.ExpressionBuilder) {
            exp.literal("labelGraphicId")
        }
    }
}
