/*
 * Supplies the zoom-22 stop's product factors: the feature's model2DScale and 1. The output equals
 * model2DScale unchanged, so a scale of 3 gives 3.
 */
package com.quadarix.mapbox.internal

import com.mapbox.maps.extension.style.expressions.generated.Expression

internal object ModelScaleProduct22Configurer : (Expression.ExpressionBuilder) -> Unit {
    /**
     * Factor that model2DScale is multiplied by at this stop.
     */
    private const val MODEL_SCALE_COMPONENT = 1L

    private fun configureScaleProduct(builder: Expression.ExpressionBuilder) {
        builder.get(Model2DScaleReader22)
        builder.literal(MODEL_SCALE_COMPONENT)
    }

    override fun invoke(builder: Expression.ExpressionBuilder) =
        configureScaleProduct(builder)
}
