package com.quadarix.mapbox.internal

import ni.a_2

/**
 * Fourth copy of "model2DScale", which must match the other three getters.
 */
internal object Model2DScaleGetterFourth: (a_2.c_2)->Unit{
    override fun invoke(p1: a_2.c_2) = p1.run { k( "model2DScale") }
}
