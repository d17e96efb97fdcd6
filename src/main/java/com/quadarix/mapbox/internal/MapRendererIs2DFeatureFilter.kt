package com.quadarix.mapbox.internal

import ni.a_2

internal object MapRendererIs2DFeatureFilter : (a_2.c_2) -> Unit {
    override fun invoke(builder: a_2.c_2) {
        configureIs2DFeatureFilter(builder)
    }

    private fun configureIs2DFeatureFilter(builder: a_2.c_2) {
        builder.h(MapRendererIs2DFeatureReader)
        // This passes true, while the elevated 2D model filter passes false.
        builder.l(true)
    }
}
