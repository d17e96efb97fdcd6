/*
 * Builds a base-2 exponential interpolation on zoom whose five stops each scale the feature's
 * model2DScale. Each stop object adds its zoom literal and then a product.
 */
package com.quadarix.mapbox.internal

import com.mapbox.maps.extension.style.expressions.generated.Expression

internal object InterpolateConfigurer : (Expression.InterpolatorBuilder) -> Unit {
    /**
     * Stops go in ascending zoom order 1, 22, 23, 24, 25, after the base-2 configurer and zoom().
     */
    private fun configureInterpolate(builder: Expression.InterpolatorBuilder) {
        builder.exponential(
            ExponentialBaseConfigurer
        )
        builder.zoom()
        builder.stop(
            Zoom1StopConfigurer
        )
        // Between this stop's factor of 1 and the next stop's factor of 2, base-2 interpolation at
        // zoom 22.5 gives t = (2^0.5 - 1)/(2 - 1) ≈ 0.414, so the output is about 1.414 ×
        // model2DScale.
        builder.stop(
            Zoom22StopConfigurer
        )
        builder.stop(
            Zoom23StopConfigurer
        )
        builder.stop(
            Zoom24StopConfigurer
        )
        builder.stop(
            Zoom25StopConfigurer
        )
    }

    override fun invoke(builder: Expression.InterpolatorBuilder) =
        configureInterpolate(builder)
}
