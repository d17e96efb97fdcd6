package com.quadarix.mapbox.internal

import ni.a_2

/** ["get", "iconId"] */
internal object IconIdKey {
    fun applyTo(builder: a_2.c_2) {
        // The key must stay "iconId" so IconIdImage resolves the intended image.
        builder.k("iconId")
    }
}
