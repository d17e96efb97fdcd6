package com.quadarix.mapbox.internal

import ni.a_2

/**
 * Last stop, zoom 25 with factor 8; InterpolateConfigurer adds it after stop 24.
 */
internal object Zoom25StopConfigurer : (a_2.c_2) -> Unit {
    /**
     * The fifth stop's input value.
     */
    private const val ZOOM = 25L

    private fun configureStop(builder: a_2.c_2) {
        builder.j(ZOOM)
        builder.m(
            ModelScaleProduct25Configurer
        )
    }

    override fun invoke(builder: a_2.c_2) =
        configureStop(builder)
}
