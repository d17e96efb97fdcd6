package com.quadarix.mapbox.internal

import ni.a_2

internal object LabelAnchorGet {
    /** Reads the per-feature `labelAnchor` property. */
    fun configure(get: a_2.c_2) {
        // A feature without labelAnchor yields null from this lookup.
        get.k("labelAnchor")
    }
}
