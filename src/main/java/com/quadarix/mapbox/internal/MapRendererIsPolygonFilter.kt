package com.quadarix.mapbox.internal

import ni.a_2

internal object MapRendererIsPolygonFilter : (a_2.c_2) -> Unit {
    override fun invoke(builder: a_2.c_2) {
        configureIsPolygonFilter(builder)
    }

    private fun configureIsPolygonFilter(builder: a_2.c_2) {
        // This pairs the polygon reader with true; the clip-layer filter passes false instead.
        builder.h(MapRendererIsPolygonReader)
        builder.l(true)
    }
}
