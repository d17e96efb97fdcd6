package com.quadarix.mapbox.internal

import ni.a_2

/** ["get", "labelMaxWidth"] */
internal object LabelMaxWidthKey {
    fun applyTo(builder: a_2.c_2) {
        // This is the match input, and must use the same key as LabelMaxWidthFallbackKey.
        builder.k("labelMaxWidth")
    }
}
