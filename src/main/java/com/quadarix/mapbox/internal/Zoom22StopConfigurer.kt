package com.quadarix.mapbox.internal

import ni.a_2

/**
 * Stop 22 directly follows stop 1; zooms 2 to 21 have no stop.
 */
internal object Zoom22StopConfigurer : (a_2.c_2) -> Unit {
    /**
     * The second stop's input value.
     */
    private const val ZOOM = 22L

    private fun configureStop(builder: a_2.c_2) {
        builder.j(ZOOM)
        builder.m(ModelScaleProduct22Configurer)
    }

    override fun invoke(builder: a_2.c_2) =
        configureStop(builder)
}
