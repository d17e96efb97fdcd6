package com.quadarix.mapbox.internal

import ni.a_2

/**
 * One of four objects passing "model2DScale", so Alt, Third and Fourth must use the same string.
 */
internal object Model2DScaleGetter: (a_2.c_2)->Unit{
    override fun invoke(p1: a_2.c_2) = p1.run { k( "model2DScale") }
}
