package com.quadarix.mapbox.internal

import ni.a_2

/**
 * Factor 4 continues the 1, 2, 4 doubling of the other products.
 */
internal object Model2DScaleProductFourth : (a_2.c_2)->Unit{
    override fun invoke(p1: a_2.c_2) = p1.run {
        h(Model2DScaleGetterFourth)
        j(4)
    }
}
