package com.quadarix.mapbox.internal

import ni.a_2

/** ["==", ["get", "hasCollision"], false] */
internal object NoCollisionFilter {
    fun applyTo(builder: a_2.c_2) {
        // A feature with no hasCollision value fails, since null is not false.
        builder.h(HasCollisionKey::applyTo)
        builder.l(false)
    }
}
