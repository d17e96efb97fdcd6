package com.quadarix.mapbox.internal

import ni.a_2

internal object MapRenderer2DFeatureGroup : (a_2.c_2) -> Unit {
    override fun invoke(builder: a_2.c_2) {
        configure2DFeatureFilters(builder)
    }

    private fun configure2DFeatureFilters(builder: a_2.c_2) {
        // Both filters go to one builder, the 2D check first, then the elevated check.
        builder.g(MapRendererIs2DFeatureFilter)
        builder.g(MapRendererElevated2DModelFilter)
    }
}
