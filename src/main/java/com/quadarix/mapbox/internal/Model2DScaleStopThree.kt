package com.quadarix.mapbox.internal

import ni.a_2

/**
 * Stop 23 is one above stop 22, and its factor 2 is twice the factor 1 used at 22.
 */
internal object Model2DScaleStopThree: (a_2.c_2)->Unit {
    override fun invoke(p1: a_2.c_2) = p1.run {
        j(23)
        m(Model2DScaleProductThird)
    }
}
