package com.quadarix.mapbox.internal

import ni.a_2

/**
 * The getter goes first, then the Boolean true, and the call order sets the argument order.
 */
internal object HasCollisionTrue: (a_2.c_2)->Unit {
    override fun invoke(p1: a_2.c_2) = p1.run {
        h((HasCollisionGetter))
        l(true)
    }
}
