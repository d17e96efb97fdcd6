package com.quadarix.mapbox.internal

import ni.a_2

internal object MapRendererElevated2DModelFilter : (a_2.c_2) -> Unit {
    override fun invoke(builder: a_2.c_2) {
        configureElevated2DModelFilter(builder)
    }

    private fun configureElevated2DModelFilter(builder: a_2.c_2) {
        builder.h(MapRendererElevated2DModelReader)
        // This passes false, the opposite of MapRendererIs2DFeatureFilter, which passes true.
        builder.l(false)
    }
}
