/*
 * Adds the zoom-23 stop: the input literal 23, then its product. InterpolateConfigurer calls it
 * after stop 22 and before stop 24.
 */
package com.quadarix.mapbox.internal

import com.mapbox.maps.extension.style.expressions.generated.Expression

internal object Zoom23StopConfigurer : (Expression.ExpressionBuilder) -> Unit {
    /**
     * The third stop's input value.
     */
    private const val ZOOM = 23L

    private fun configureStop(builder: Expression.ExpressionBuilder) {
        builder.literal(ZOOM)
        builder.product(ModelScaleProduct23Configurer)
    }

    override fun invoke(builder: Expression.ExpressionBuilder) =
        configureStop(builder)
}
