package com.quadarix.mapbox.internal

import ni.a_2

/**
 * Only the "model2DBearing" string is passed, with no default or conversion added here.
 */
internal object Model2DBearingGetter: (a_2.c_2)->Unit{
    override fun invoke(p1: a_2.c_2) = p1.run { k( "model2DBearing") }
}
