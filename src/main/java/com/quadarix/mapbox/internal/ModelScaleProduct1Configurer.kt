/*
 * Supplies both factors of the zoom-1 stop's product: the feature's model2DScale and
 * MODEL_SCALE_COMPONENT. The stop's output is therefore model2DScale × 2.384185791015625E-7.
 */
package com.quadarix.mapbox.internal

import com.mapbox.maps.extension.style.expressions.generated.Expression

internal object ModelScaleProduct1Configurer : (Expression.ExpressionBuilder) -> Unit {
    /**
     * Factor that model2DScale is multiplied by at this stop.
     */
    private const val MODEL_SCALE_COMPONENT =
        2.384185791015625E-7

    private fun configureScaleProduct(builder: Expression.ExpressionBuilder) {
        // Passing the reader to get emits a feature lookup of model2DScale, not the bare name.
        builder.get(
            Model2DScaleReader
        )
        builder.literal(MODEL_SCALE_COMPONENT)
    }

    override fun invoke(builder: Expression.ExpressionBuilder) =
        configureScaleProduct(builder)
}
