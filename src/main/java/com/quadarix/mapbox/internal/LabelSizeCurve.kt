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
        interpolate.exponential { base -> base.literal(2) }
        interpolate.zoom()

        // Lowest stop: near-zero size, so everything below it also stays at ~0.
        interpolate.stop { s -> s.literal(1); s.product { v -> v.get { it.literal("labelSize") }; v.literal(2.384185791015625e-07) } }

        // From here each zoom doubles: labelSize 16 gives 16, 32, 64, 128 at z22 to z25.
        interpolate.stop { s -> s.literal(22); s.product { v -> v.get { it.literal("labelSize") }; v.literal(1) } }
        interpolate.stop { s -> s.literal(23); s.product { v -> v.get { it.literal("labelSize") }; v.literal(2) } }
        interpolate.stop { s -> s.literal(24); s.product { v -> v.get { it.literal("labelSize") }; v.literal(4) } }
        interpolate.stop { s -> s.literal(25); s.product { v -> v.get { it.literal("labelSize") }; v.literal(8) } }
    }
}
