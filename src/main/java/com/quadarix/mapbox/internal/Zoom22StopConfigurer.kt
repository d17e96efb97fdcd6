/*
 * Adds the zoom-22 stop: the input literal 22, then its product. InterpolateConfigurer calls it
 * after stop 1 and before stop 23.
 */
package com.quadarix.mapbox.internal

import com.mapbox.maps.extension.style.expressions.generated.Expression

internal object Zoom22StopConfigurer : (Expression.ExpressionBuilder) -> Unit {
    /**
     * The second stop's input value.
     */
    private const val ZOOM = 22L

    private fun configureStop(builder: Expression.ExpressionBuilder) {
        builder.literal(ZOOM)
        builder.product(ModelScaleProduct22Configurer)
    }

    override fun invoke(builder: Expression.ExpressionBuilder) =
        configureStop(builder)
}
