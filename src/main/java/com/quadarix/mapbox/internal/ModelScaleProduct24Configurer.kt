/*
 * Supplies the zoom-24 stop's product factors: the feature's model2DScale and 4. This doubles the
 * zoom-23 output, so a scale of 3 gives 12.
 */
package com.quadarix.mapbox.internal

import com.mapbox.maps.extension.style.expressions.generated.Expression

internal object ModelScaleProduct24Configurer : (Expression.ExpressionBuilder) -> Unit {
    /**
     * Factor that model2DScale is multiplied by at this stop.
     */
    private const val MODEL_SCALE_COMPONENT = 4L

    private fun configureScaleProduct(builder: Expression.ExpressionBuilder) {
        builder.get(Model2DScaleReader24)
        builder.literal(MODEL_SCALE_COMPONENT)
    }

    override fun invoke(builder: Expression.ExpressionBuilder) =
        configureScaleProduct(builder)
}
