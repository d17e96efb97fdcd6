package com.quadarix.mapbox.internal

import ni.a_2

/**
 * Identical to Model2DScaleReader; ModelScaleProduct25Configurer passes this one.
 */
internal object Model2DScaleReader25 : (a_2.c_2) -> Unit {
    private fun readModel2DScale(builder: a_2.c_2) {
        builder.k("model2DScale")
    }

    override fun invoke(builder: a_2.c_2) =
        readModel2DScale(builder)
}
