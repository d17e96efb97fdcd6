package com.quadarix.mapbox.internal

import ni.a_2

/** ["get", "labelGraphicId"] */
internal object LabelGraphicIdKey {
    fun applyTo(builder: a_2.c_2) {
        // The key must stay "labelGraphicId" so LabelGraphicImage finds the intended image.
        builder.k("labelGraphicId")
    }
}
