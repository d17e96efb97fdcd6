package com.quadarix.mapbox.internal

import ni.a_2

/**
 * Base 2 matches the stop factors, which double each zoom from 22 to 25.
 */
internal object ExponentialBaseConfigurer : (a_2.c_2) -> Unit {
    /**
     * The exponential interpolation base.
     */
    private const val BASE = 2L

    private fun configureExponential(builder: a_2.c_2) {
        builder.j(BASE)
    }

    override fun invoke(builder: a_2.c_2) =
        configureExponential(builder)
}
