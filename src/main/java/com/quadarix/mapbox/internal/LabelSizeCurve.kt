package com.quadarix.mapbox.internal

import com.mapbox.maps.extension.style.expressions.generated.Expression

/**
 * Size curve for labels: exponential (base 2) interpolation over zoom of the per-feature
 * `labelSize`.
 *
 *   z1   -> labelSize x 2.384185791015625e-07
 *   z22  -> labelSize x 1
 *   z23  -> labelSize x 2
 *   z24  -> labelSize x 4
 *   z25  -> labelSize x 8
 */
internal object LabelSizeCurve {

    fun configure(interpolate: Expression.InterpolatorBuilder) {
        interpolate.exponential { literal(2) }
        interpolate.zoom()

        // Lowest stop: near-zero size, so everything below it also stays at ~0.
        interpolate.stop { literal(1); product { get { literal("labelSize") }; literal(2.384185791015625e-07) } }

        // From here each zoom doubles: labelSize 16 gives 16, 32, 64, 128 at z22 to z25.
        interpolate.stop { literal(22); product { get { literal("labelSize") }; literal(1) } }
        interpolate.stop { literal(23); product { get { literal("labelSize") }; literal(2) } }
        interpolate.stop { literal(24); product { get { literal("labelSize") }; literal(4) } }
        interpolate.stop { literal(25); product { get { literal("labelSize") }; literal(8) } }
    }
}
