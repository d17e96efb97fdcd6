package com.quadarix.mapbox.internal

import ni.a_2

/** ["==", ["get", ISFEATURE], true] */
internal object IsFeatureFilter {
    fun applyTo(builder: a_2.c_2) {
        // A feature without the ISFEATURE attribute fails, since null is not true.
        builder.h(IsFeatureKey::applyTo)
        builder.l(true)
    }
}
