package com.quadarix.mapbox.internal

import ni.a_2

internal object MapRendererLineStrokeWidthReader : (a_2.c_2) -> Unit {
    override fun invoke(builder: a_2.c_2) {
        readLineStrokeWidth(builder)
    }

    private fun readLineStrokeWidth(builder: a_2.c_2) {
        // Same "strokeWidth" key as MapRendererStrokeWidthReader, on a separate object.
        builder.k("strokeWidth")
    }
}
