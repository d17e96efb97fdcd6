package com.quadarix.mapbox.internal

import ni.a_2

/** ["get", "hasCollision"] */
internal object HasCollisionKey {
    fun applyTo(builder: a_2.c_2) {
        // Get lookups are case-sensitive, so this spelling must match exactly.
        builder.k("hasCollision")
    }
}
