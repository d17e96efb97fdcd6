package com.quadarix.mapbox.internal

import ni.a_2

internal object ModelScaleProduct1Configurer : (a_2.c_2) -> Unit {
    /**
     * Factor that model2DScale is multiplied by at this stop.
     */
    private const val MODEL_SCALE_COMPONENT =
        2.384185791015625E-7

    /**
     * MODEL_SCALE_COMPONENT is 2^-22; unlike the other stops it goes through i, not j.
     */
    private fun configureScaleProduct(builder: a_2.c_2) {
        builder.h(
            Model2DScaleReader
        )
        builder.i(MODEL_SCALE_COMPONENT)
    }

    override fun invoke(builder: a_2.c_2) =
        configureScaleProduct(builder)
}
