package com.quadarix.mapbox.internal

import ni.a_2

/**
 * Factor 4 at zoom 24 is 2^(24-22), double the zoom-23 factor of 2.
 */
internal object ModelScaleProduct24Configurer : (a_2.c_2) -> Unit {
    /**
     * Factor that model2DScale is multiplied by at this stop.
     */
    private const val MODEL_SCALE_COMPONENT = 4L

    private fun configureScaleProduct(builder: a_2.c_2) {
        builder.h(Model2DScaleReader24)
        builder.j(MODEL_SCALE_COMPONENT)
    }

    override fun invoke(builder: a_2.c_2) =
        configureScaleProduct(builder)
}
