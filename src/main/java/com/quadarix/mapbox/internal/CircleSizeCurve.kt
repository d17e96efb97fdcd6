package com.quadarix.mapbox.internal

import ni.a_2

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
    fun configure(interpolate: a_2.e_2) {
        interpolate.p { base -> base.j(2) }
        interpolate.o()

        // Lowest stop: near-zero size, so everything below it also stays at ~0.
        interpolate.n { s -> s.j(1); s.m { v -> v.h { it.k("circleSize") }; v.i(0.000000001) } }

        interpolate.n { s -> s.j(22); s.m { v -> v.h { it.k("circleSize") }; v.j(1) } }
        interpolate.n { s -> s.j(23); s.m { v -> v.h { it.k("circleSize") }; v.j(2) } }
        interpolate.n { s -> s.j(24); s.m { v -> v.h { it.k("circleSize") }; v.j(4) } }
        interpolate.n { s -> s.j(25); s.m { v -> v.h { it.k("circleSize") }; v.j(8) } }
    }
}
