package com.quadarix.mapbox.internal

import ni.a_2

internal object MapRendererStrokeWidthReader : (a_2.c_2) -> Unit {
    override fun invoke(builder: a_2.c_2) {
        readStrokeWidth(builder)
    }

    private fun readStrokeWidth(builder: a_2.c_2) {
        // Same "strokeWidth" key as MapRendererLineStrokeWidthReader, on a separate object.
        builder.k("strokeWidth")
    }
}
