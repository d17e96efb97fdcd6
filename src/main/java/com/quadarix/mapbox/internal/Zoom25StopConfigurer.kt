/*
 * Adds the last stop: the input literal 25, then a product of model2DScale and 8. Zooms above 25
 * keep this stop's output.
 */
package com.quadarix.mapbox.internal

import com.mapbox.maps.extension.style.expressions.generated.Expression

internal object Zoom25StopConfigurer : (Expression.ExpressionBuilder) -> Unit {
    /**
     * The fifth stop's input value.
     */
    private const val ZOOM = 25L

    private fun configureStop(builder: Expression.ExpressionBuilder) {
        builder.literal(ZOOM)
        builder.product(
            ModelScaleProduct25Configurer
        )
    }

    override fun invoke(builder: Expression.ExpressionBuilder) =
        configureStop(builder)
}
