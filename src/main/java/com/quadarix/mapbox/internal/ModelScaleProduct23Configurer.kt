/*
 * Supplies the zoom-23 stop's product factors: the feature's model2DScale and 2. This doubles the
 * zoom-22 output, so a scale of 3 gives 6.
 */
package com.quadarix.mapbox.internal

import com.mapbox.maps.extension.style.expressions.generated.Expression

internal object ModelScaleProduct23Configurer : (Expression.ExpressionBuilder) -> Unit {
    /**
     * Factor that model2DScale is multiplied by at this stop.
     */
    private const val MODEL_SCALE_COMPONENT = 2L

    private fun configureScaleProduct(builder: Expression.ExpressionBuilder) {
        builder.get(Model2DScaleReader23)
        builder.literal(MODEL_SCALE_COMPONENT)
    }

    override fun invoke(builder: Expression.ExpressionBuilder) =
        configureScaleProduct(builder)
}
