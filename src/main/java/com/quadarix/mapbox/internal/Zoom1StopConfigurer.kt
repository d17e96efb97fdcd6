package com.quadarix.mapbox.internal

import ni.a_2

/**
 * First stop, zoom 1, paired with factor 2^-22 from ModelScaleProduct1Configurer.
 */
internal object Zoom1StopConfigurer : (a_2.c_2) -> Unit {
    /**
     * The first stop's input value.
     */
    private const val ZOOM = 1L

    private fun configureStop(builder: a_2.c_2) {
        builder.j(ZOOM)
        builder.m(
            ModelScaleProduct1Configurer
        )
    }

    override fun invoke(builder: a_2.c_2) =
        configureStop(builder)
}
