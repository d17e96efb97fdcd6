package com.quadarix.mapbox.internal

import ni.a_2

/**
 * The "strokeOpacity" string is the only input, with no fallback or conversion applied here.
 */
internal object StrokeOpacityGetter : (a_2.c_2)->Unit {
    override fun invoke(p1: a_2.c_2) = p1.run {
        k( "strokeOpacity")
    }
}
