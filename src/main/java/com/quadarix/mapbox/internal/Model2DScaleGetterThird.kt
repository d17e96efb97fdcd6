package com.quadarix.mapbox.internal

import ni.a_2

/**
 * Third copy of the "model2DScale" string, which must match the other getters.
 */
internal object Model2DScaleGetterThird: (a_2.c_2)->Unit{
    override fun invoke(p1: a_2.c_2) = p1.run { k( "model2DScale") }
}
