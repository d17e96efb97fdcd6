package com.quadarix.mapbox.internal

import ni.a_2

/**
 * Stop 24 pairs zoom 24 with factor 4 from ModelScaleProduct24Configurer.
 */
internal object Zoom24StopConfigurer : (a_2.c_2) -> Unit {
    /**
     * The fourth stop's input value.
     */
    private const val ZOOM = 24L

    private fun configureStop(builder: a_2.c_2) {
        builder.j(ZOOM)
        builder.m(ModelScaleProduct24Configurer)
    }

    override fun invoke(builder: a_2.c_2) =
        configureStop(builder)
}
