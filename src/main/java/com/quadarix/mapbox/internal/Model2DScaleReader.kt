package com.quadarix.mapbox.internal

import ni.a_2

/**
 * Same key as Model2DScaleReader22 to 25; each scale product uses its own reader.
 */
internal object Model2DScaleReader : (a_2.c_2) -> Unit {
    private fun readModel2DScale(builder: a_2.c_2) {
        builder.k("model2DScale")
    }

    override fun invoke(builder: a_2.c_2) =
        readModel2DScale(builder)
}
