package com.quadarix.mapbox.internal

import ni.a_2

/**
 * Stop 23 is one zoom above stop 22, and its factor is doubled.
 */
internal object Zoom23StopConfigurer : (a_2.c_2) -> Unit {
    /**
     * The third stop's input value.
     */
    private const val ZOOM = 23L

    private fun configureStop(builder: a_2.c_2) {
        builder.j(ZOOM)
        builder.m(ModelScaleProduct23Configurer)
    }

    override fun invoke(builder: a_2.c_2) =
        configureStop(builder)
}
