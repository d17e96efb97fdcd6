package com.quadarix.mapbox.internal

import ni.a_2

/**
 * HasCollisionTrue reuses this object, so the "hasCollision" string lives in one place.
 */
internal object HasCollisionGetter: (a_2.c_2)->Unit {
    override fun invoke(p1: a_2.c_2)= p1.run {
        k( "hasCollision")
    }
}
