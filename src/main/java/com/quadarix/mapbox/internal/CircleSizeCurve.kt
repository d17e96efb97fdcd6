package com.quadarix.mapbox.internal

import com.mapbox.maps.extension.style.expressions.generated.Expression

/**
 * Size curve for the circle layer: exponential (base 2) interpolation over zoom of the
 * per-feature `circleSize`.
 *
 *   z1   -> circleSize x 0.000000001
 *   z22  -> circleSize x 1
 *   z23  -> circleSize x 2
 *   z24  -> circleSize x 4
 *   z25  -> circleSize x 8
 */
internal object CircleSizeCurve {

    /**
     * Stops must stay in ascending zoom order. From z22 up, each zoom doubles the size, e.g.
     * circleSize 10 gives 10, 20, 40, 80 at z22 to z25.
     */
    fun configure(interpolate: Expression.InterpolatorBuilder) {
        interpolate.exponential { literal(2) }
        interpolate.zoom()

        // Lowest stop: near-zero size, so everything below it also stays at ~0.
        interpolate.stop { literal(1); product { get { literal("circleSize") }; literal(0.000000001) } }

        interpolate.stop { literal(22); product { get { literal("circleSize") }; literal(1) } }
        interpolate.stop { literal(23); product { get { literal("circleSize") }; literal(2) } }
        interpolate.stop { literal(24); product { get { literal("circleSize") }; literal(4) } }
        interpolate.stop { literal(25); product { get { literal("circleSize") }; literal(8) } }
    }
}
