package com.quadarix.mapbox.internal

import ni.a_2

internal object MapRendererPolygonStrokeColorReader : (a_2.c_2) -> Unit {
    override fun invoke(builder: a_2.c_2) {
        readPolygonStrokeColor(builder)
    }

    private fun readPolygonStrokeColor(builder: a_2.c_2) {
        // Same "strokeColor" key as MapRendererLineStrokeColorReader, on a separate object.
        builder.k("strokeColor")
    }
}
