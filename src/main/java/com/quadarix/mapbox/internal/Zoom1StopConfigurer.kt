/*
 * Adds the first interpolation stop: the input literal 1, then a product built by
 * ModelScaleProduct1Configurer. The input must precede its output value.
 */
package com.quadarix.mapbox.internal

import com.mapbox.maps.extension.style.expressions.generated.Expression

internal object Zoom1StopConfigurer : (Expression.ExpressionBuilder) -> Unit {
    /**
     * The first stop's input value.
     */
    private const val ZOOM = 1L

    private fun configureStop(builder: Expression.ExpressionBuilder) {
        builder.literal(ZOOM)
        builder.product(
            ModelScaleProduct1Configurer
        )
    }

    override fun invoke(builder: Expression.ExpressionBuilder) =
        configureStop(builder)
}
