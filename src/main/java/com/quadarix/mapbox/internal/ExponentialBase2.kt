package com.quadarix.mapbox.internal

import ni.a_2

/**
 * The only step is p1.j(2), and its Unit result satisfies the function type.
 */
internal object ExponentialBase2: (a_2.c_2)->Unit{
    override fun invoke(p1: a_2.c_2)= p1.j(2)
}
