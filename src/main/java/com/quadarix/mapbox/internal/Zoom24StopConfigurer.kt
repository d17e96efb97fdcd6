/*
 * Adds the zoom-24 stop: the input literal 24, then its product. InterpolateConfigurer calls it
 * after stop 23 and before stop 25.
 */
package com.quadarix.mapbox.internal

import com.mapbox.maps.extension.style.expressions.generated.Expression

internal object Zoom24StopConfigurer : (Expression.ExpressionBuilder) -> Unit {
    /**
     * The fourth stop's input value.
     */
    private const val ZOOM = 24L

    private fun configureStop(builder: Expression.ExpressionBuilder) {
        builder.literal(ZOOM)
        builder.product(ModelScaleProduct24Configurer)
    }

    override fun invoke(builder: Expression.ExpressionBuilder) =
        configureStop(builder)
}
