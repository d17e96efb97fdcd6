package com.quadarix.mapbox.internal

import ni.a_2

/**
 * Stop 1 goes before its product, and the stops run 1, 22, 23 across StopOne, StopTwo and
 * StopThree.
 */
internal object Model2DScaleStopOne: (a_2.c_2)->Unit {
    override fun invoke(p1: a_2.c_2) = p1.run{
        j(1)
        m(Model2DScaleProduct)
    }
}
