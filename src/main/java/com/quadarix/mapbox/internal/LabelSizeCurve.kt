package com.quadarix.mapbox.internal

import ni.a_2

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

    fun configure(interpolate: a_2.e_2) {
        interpolate.p { base -> base.j(2) }
        interpolate.o()

        // Lowest stop: near-zero size, so everything below it also stays at ~0.
        interpolate.n { s -> s.j(1); s.m { v -> v.h { it.k("labelSize") }; v.i(2.384185791015625e-07) } }

        // From here each zoom doubles: labelSize 16 gives 16, 32, 64, 128 at z22 to z25.
        interpolate.n { s -> s.j(22); s.m { v -> v.h { it.k("labelSize") }; v.j(1) } }
        interpolate.n { s -> s.j(23); s.m { v -> v.h { it.k("labelSize") }; v.j(2) } }
        interpolate.n { s -> s.j(24); s.m { v -> v.h { it.k("labelSize") }; v.j(4) } }
        interpolate.n { s -> s.j(25); s.m { v -> v.h { it.k("labelSize") }; v.j(8) } }
    }
}
