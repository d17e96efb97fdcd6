package com.quadarix.mapbox.internal

import ni.a_2

/** ["get", "iconPlacement"] */
internal object IconPlacementKeyAlt {
    fun applyTo(builder: a_2.c_2) {
        // Same lookup as IconPlacementKey, but kept as a separate object.
        builder.k("iconPlacement")
    }
}
