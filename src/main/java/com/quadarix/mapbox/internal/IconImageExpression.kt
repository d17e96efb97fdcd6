package com.quadarix.mapbox.internal

import ni.a_2

internal object IconImageExpression {
    /** Selects the image by the per-feature `iconId` property. */
    fun configure(image: a_2.d_2) {
        // A feature without iconId yields null, so no image is selected.
        image.h { it.k("iconId") }
    }
}
