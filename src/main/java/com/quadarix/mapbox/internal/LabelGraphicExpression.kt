package com.quadarix.mapbox.internal

import expressions.StyleExpression

/**
 * Builds an image expression from each feature's labelGraphicId property, so every feature can
 * carry its own label graphic.
 */
internal object LabelGraphicExpression : (StyleExpression.ImageExpressionBuilder) -> Unit {
    fun configure(image: StyleExpression.ImageExpressionBuilder) {
        image.get(LabelGraphicIdExpression)
    }

    override fun invoke(image: StyleExpression.ImageExpressionBuilder): Unit = configure(image)

    internal object LabelGraphicIdExpression : (StyleExpression.Builder) -> Unit {
        override fun invoke(exp: StyleExpression.Builder) {
            exp.stringLiteral("labelGraphicId")
        }
    }
}
