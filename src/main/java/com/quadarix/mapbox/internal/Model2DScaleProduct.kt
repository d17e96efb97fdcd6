package com.quadarix.mapbox.internal

import ni.a_2

/**
 * Pairs model2DScale with the smallest factor, while the sibling products use 1, 2 and 4.
 */
internal object Model2DScaleProduct : (a_2.c_2)->Unit {
    override fun invoke(p1: a_2.c_2) = p1.run {
        h(Model2DScaleGetter)
        // 1 shl 22 = 4,194,304, so the factor is 1.0/4,194,304 ≈ 2.38e-7, and the 1.0 keeps the
        // division in Double.
        i(1.0/(1 shl 22))

    }
}
