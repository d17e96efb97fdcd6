package com.quadarix.mapbox.internal

import ni.a_2

internal object LabelBearingGet {
    /** Reads the per-feature `labelBearing` property. */
    fun configure(get: a_2.c_2) {
        // The key is case-sensitive, and a missing labelBearing yields null.
        get.k("labelBearing")
    }
}
