package com.quadarix.mapbox.internal

import ni.a_2

/**
 * Builds ["get", "iconOpacity"], which yields null for features lacking the property.
 */
internal object IconOpacityKey {
    fun applyTo(builder: a_2.c_2) {
        builder.k("iconOpacity")
    }
}
