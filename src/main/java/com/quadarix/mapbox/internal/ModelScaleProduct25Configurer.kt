package com.quadarix.mapbox.internal

import ni.a_2

/**
 * Factor 8 at zoom 25 is 2^(25-22), the highest factor among the five stops.
 */
internal object ModelScaleProduct25Configurer : (a_2.c_2) -> Unit {
    /**
     * Factor that model2DScale is multiplied by at this stop.
     */
    private const val MODEL_SCALE_COMPONENT = 8L

    private fun configureScaleProduct(builder: a_2.c_2) {
        builder.h(
            Model2DScaleReader25
        )
        builder.j(MODEL_SCALE_COMPONENT)
    }

    override fun invoke(builder: a_2.c_2) =
        configureScaleProduct(builder)
}
