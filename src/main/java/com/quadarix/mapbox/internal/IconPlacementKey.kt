package com.quadarix.mapbox.internal

import ni.a_2

/**
 * Builds ["get", "iconPlacement"], the same lookup as IconPlacementKeyAlt.
 */
internal object IconPlacementKey {
    fun applyTo(builder: a_2.c_2) {
        builder.k("iconPlacement")
    }
}
