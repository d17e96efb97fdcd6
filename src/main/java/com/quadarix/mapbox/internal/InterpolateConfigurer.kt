package com.quadarix.mapbox.internal

import ni.a_2

internal object InterpolateConfigurer : (a_2.e_2) -> Unit {
    /**
     * Stops go in ascending zoom order 1, 22, 23, 24, 25, after the base-2 configurer and o().
     */
    private fun configureInterpolate(builder: a_2.e_2) {
        builder.p(
            ExponentialBaseConfigurer
        )
        builder.o()
        builder.n(
            Zoom1StopConfigurer
        )
        builder.n(
            Zoom22StopConfigurer
        )
        builder.n(
            Zoom23StopConfigurer
        )
        builder.n(
            Zoom24StopConfigurer
        )
        builder.n(
            Zoom25StopConfigurer
        )
    }

    override fun invoke(builder: a_2.e_2) =
        configureInterpolate(builder)
}
