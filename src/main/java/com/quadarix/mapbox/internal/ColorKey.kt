package com.quadarix.mapbox.internal

import ni.a_2

/** ["get", "color"] */
internal object ColorKey {
    fun applyTo(builder: a_2.c_2) {
        // Get lookups are case-sensitive, so "color" must match the property exactly.
        builder.k("color")
    }
}
