package com.quadarix.mapbox.internal

import ni.a_2

/**
 * Factor 1 at zoom 22 is 2^(22-22), so model2DScale is unchanged here.
 */
internal object ModelScaleProduct22Configurer : (a_2.c_2) -> Unit {
    /**
     * Factor that model2DScale is multiplied by at this stop.
     */
    private const val MODEL_SCALE_COMPONENT = 1L

    private fun configureScaleProduct(builder: a_2.c_2) {
        builder.h(Model2DScaleReader22)
        builder.j(MODEL_SCALE_COMPONENT)
    }

    override fun invoke(builder: a_2.c_2) =
        configureScaleProduct(builder)
}
