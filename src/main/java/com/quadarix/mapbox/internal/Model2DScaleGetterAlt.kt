package com.quadarix.mapbox.internal

import ni.a_2

/**
 * Calls p1.k directly instead of through run, giving the same key as Model2DScaleGetter.
 */
internal object Model2DScaleGetterAlt: (a_2.c_2)->Unit{
    override fun invoke(p1: a_2.c_2) = p1.k("model2DScale")
}
