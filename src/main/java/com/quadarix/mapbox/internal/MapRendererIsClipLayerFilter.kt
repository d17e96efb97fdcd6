package com.quadarix.mapbox.internal

import ni.a_2

internal object MapRendererIsClipLayerFilter : (a_2.c_2) -> Unit {
    override fun invoke(builder: a_2.c_2) {
        configureIsClipLayerFilter(builder)
    }

    private fun configureIsClipLayerFilter(builder: a_2.c_2) {
        builder.h(MapRendererIsClipLayerReader)
        // This passes false, the opposite of the true given by MapRendererIsPolygonFilter.
        builder.l(false)
    }
}
