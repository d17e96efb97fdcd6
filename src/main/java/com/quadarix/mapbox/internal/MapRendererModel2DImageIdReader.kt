/*
 * Pushes the literal property name model2DImageId, which MapRendererImageModel2DFilter wraps in
 * get to pick each feature's image id.
 */
package com.quadarix.mapbox.internal

import com.mapbox.maps.extension.style.expressions.generated.Expression

internal object MapRendererModel2DImageIdReader : (Expression.ExpressionBuilder) -> Unit {
    override fun invoke(builder: Expression.ExpressionBuilder) {
        readModel2DImageId(builder)
    }

    private fun readModel2DImageId(builder: Expression.ExpressionBuilder) {
        builder.literal("model2DImageId")
    }
}
