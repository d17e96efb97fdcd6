package com.quadarix.mapbox.internal

import ni.a_2

/**
 * Pairs model2DScale with factor 1, the factor used at stop 22.
 */
internal object Model2DScaleProductAlt : (a_2.c_2)->Unit {
    override fun invoke(p1: a_2.c_2) = p1.run {
        h(Model2DScaleGetterAlt)
        j(1)
    }
}
