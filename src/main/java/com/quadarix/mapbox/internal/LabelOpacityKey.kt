package com.quadarix.mapbox.internal

import ni.a_2

/**
 * Builds ["get", "labelOpacity"]; a missing property yields null, not a default.
 */
internal object LabelOpacityKey {
    fun applyTo(builder: a_2.c_2) {
        builder.k("labelOpacity")
    }
}
