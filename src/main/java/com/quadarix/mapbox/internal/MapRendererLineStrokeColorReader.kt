package com.quadarix.mapbox.internal

import ni.a_2

internal object MapRendererLineStrokeColorReader : (a_2.c_2) -> Unit {
    override fun invoke(builder: a_2.c_2) {
        readLineStrokeColor(builder)
    }

    private fun readLineStrokeColor(builder: a_2.c_2) {
        // Same "strokeColor" key as MapRendererPolygonStrokeColorReader, on a separate object.
        builder.k("strokeColor")
    }
}
