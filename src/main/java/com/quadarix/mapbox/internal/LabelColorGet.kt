package com.quadarix.mapbox.internal

import ni.a_2

internal object LabelColorGet {
    /** Reads the per-feature `labelColor` property. */
    fun configure(get: a_2.c_2) {
        // The key is case-sensitive and must equal the feature's property name.
        get.k("labelColor")
    }
}
