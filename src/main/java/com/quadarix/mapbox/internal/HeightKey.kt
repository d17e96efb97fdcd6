package com.quadarix.mapbox.internal

import ni.a_2

/**
 * Builds ["get", "height"], which yields null for features without a height.
 */
internal object HeightKey {
    fun applyTo(builder: a_2.c_2) {
        builder.k("height")
    }
}
