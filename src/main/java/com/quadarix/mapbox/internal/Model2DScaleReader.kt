/*
 * Pushes the property name "model2DScale". ModelScaleProduct1Configurer wraps it in get, so the
 * zoom-1 stop reads that value per feature.
 */
package com.quadarix.mapbox.internal

import com.mapbox.maps.extension.style.expressions.generated.Expression

internal object Model2DScaleReader : (Expression.ExpressionBuilder) -> Unit {
    private fun readModel2DScale(builder: Expression.ExpressionBuilder) {
        builder.literal("model2DScale")
    }

    override fun invoke(builder: Expression.ExpressionBuilder) =
        readModel2DScale(builder)
}
