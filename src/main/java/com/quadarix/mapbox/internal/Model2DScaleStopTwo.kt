package com.quadarix.mapbox.internal

import ni.a_2

/**
 * Stop 22 comes first, then Model2DScaleProductAlt, and the two must stay paired.
 */
internal object Model2DScaleStopTwo: (a_2.c_2)->Unit {
    override fun invoke(p1: a_2.c_2) = p1.run {
        j(22)
        m(Model2DScaleProductAlt)
    }
}
