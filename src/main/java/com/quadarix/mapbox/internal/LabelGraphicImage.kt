package com.quadarix.mapbox.internal

import ni.a_2

/** image(["get", "labelGraphicId"]) */
internal object LabelGraphicImage {
    fun applyTo(builder: a_2.d_2) {
        // The image name is read from each feature's labelGraphicId property.
        builder.h(LabelGraphicIdKey::applyTo)
    }
}
