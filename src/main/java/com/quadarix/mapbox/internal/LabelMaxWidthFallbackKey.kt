package com.quadarix.mapbox.internal

import ni.a_2

/** ["get", "labelMaxWidth"], used as the match fallback. */
internal object LabelMaxWidthFallbackKey {
    fun applyTo(builder: a_2.c_2) {
        // Returns the stored width whenever it is not the 0.0 sentinel.
        builder.k("labelMaxWidth")
    }
}
