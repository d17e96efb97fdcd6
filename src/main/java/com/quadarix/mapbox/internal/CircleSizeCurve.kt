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
        interpolate.exponential { base -> base.literal(2) }
        interpolate.zoom()

        // Lowest stop: near-zero size, so everything below it also stays at ~0.
        interpolate.stop { s -> s.literal(1); s.product { v -> v.get { it.literal("circleSize") }; v.literal(0.000000001) } }

        interpolate.stop { s -> s.literal(22); s.product { v -> v.get { it.literal("circleSize") }; v.literal(1) } }
        interpolate.stop { s -> s.literal(23); s.product { v -> v.get { it.literal("circleSize") }; v.literal(2) } }
        interpolate.stop { s -> s.literal(24); s.product { v -> v.get { it.literal("circleSize") }; v.literal(4) } }
        interpolate.stop { s -> s.literal(25); s.product { v -> v.get { it.literal("circleSize") }; v.literal(8) } }
    }
}
