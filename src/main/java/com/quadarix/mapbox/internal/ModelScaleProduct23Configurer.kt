package com.quadarix.mapbox.internal

import ni.a_2

/**
 * Factor 2 at zoom 23 is 2^(23-22), double the zoom-22 factor.
 */
internal object ModelScaleProduct23Configurer : (a_2.c_2) -> Unit {
    /**
     * Factor that model2DScale is multiplied by at this stop.
     */
    private const val MODEL_SCALE_COMPONENT = 2L

    private fun configureScaleProduct(builder: a_2.c_2) {
        builder.h(Model2DScaleReader23)
        builder.j(MODEL_SCALE_COMPONENT)
    }

    override fun invoke(builder: a_2.c_2) =
        configureScaleProduct(builder)
}
