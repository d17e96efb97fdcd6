package com.quadarix.mapbox.internal

import ni.a_2

/** ["match", ["get", "labelMaxWidth"], 0.0, 9999999999.0, ["get", "labelMaxWidth"]]: a width of 0 means no limit. */
internal object LabelMaxWidthRange {
    fun applyTo(builder: a_2.c_2) {
        builder.h(LabelMaxWidthKey::applyTo)
        // Input 0.0 becomes 9999999999.0, and any other width, such as 120, passes unchanged.
        builder.i(0.0)
        builder.i(9_999_999_999.0)
        builder.h(LabelMaxWidthFallbackKey::applyTo)
    }
}
