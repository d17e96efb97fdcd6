package com.quadarix.mapbox.internal

import expressions.StyleExpression

/**
 * Builds an image expression from each feature's model2DImageId property, so every feature can
 * show its own image.
 */
internal object ImageExpression : (StyleExpression.ImageExpressionBuilder) -> Unit {
    fun configure(image: StyleExpression.ImageExpressionBuilder) {
        image.get(Model2DImageIdExpression)
    }

    override fun invoke(image: StyleExpression.ImageExpressionBuilder): Unit = configure(image)

    internal object Model2DImageIdExpression : (StyleExpression.Builder) -> Unit {
        override fun invoke(exp: StyleExpression.Builder) {
            exp.stringLiteral("model2DImageId")
        }
    }
}
