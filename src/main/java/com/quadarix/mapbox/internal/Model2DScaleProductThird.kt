package com.quadarix.mapbox.internal

import ni.a_2

/**
 * Factor 2, paired with stop 23 in Model2DScaleStopThree.
 */
internal object Model2DScaleProductThird : (a_2.c_2)->Unit {
    override fun invoke(p1: a_2.c_2) = p1.run {
        h(Model2DScaleGetterThird)
        j(2)
    }
}
