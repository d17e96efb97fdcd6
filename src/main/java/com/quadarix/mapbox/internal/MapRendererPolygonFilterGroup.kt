package com.quadarix.mapbox.internal

import ni.a_2

internal object MapRendererPolygonFilterGroup : (a_2.c_2) -> Unit {
    override fun invoke(builder: a_2.c_2) {
        configurePolygonFilters(builder)
    }

    private fun configurePolygonFilters(builder: a_2.c_2) {
        // Both filters are applied to the same builder, polygon first, then clip layer.
        builder.g(MapRendererIsPolygonFilter)
        builder.g(MapRendererIsClipLayerFilter)
    }
}
