/*
 * Supplies the zoom-25 stop's product factors: the feature's model2DScale and 8. This doubles the
 * zoom-24 output, so a scale of 3 gives 24.
 */
package com.quadarix.mapbox.internal

import com.mapbox.maps.extension.style.expressions.generated.Expression

internal object ModelScaleProduct25Configurer : (Expression.ExpressionBuilder) -> Unit {
    /**
     * Factor that model2DScale is multiplied by at this stop.
     */
    private const val MODEL_SCALE_COMPONENT = 8L

    private fun configureScaleProduct(builder: Expression.ExpressionBuilder) {
        builder.get(
            Model2DScaleReader25
        )
        builder.literal(MODEL_SCALE_COMPONENT)
    }

    override fun invoke(builder: Expression.ExpressionBuilder) =
        configureScaleProduct(builder)
}
