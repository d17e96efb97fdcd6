package com.quadarix.mapbox.internal

import ni.a_2

/** image(["get", "iconId"]) */
internal object IconIdImage {
    fun applyTo(builder: a_2.d_2) {
        // The image name is taken from each feature's own iconId property.
        builder.h(IconIdKey::applyTo)
    }
}
