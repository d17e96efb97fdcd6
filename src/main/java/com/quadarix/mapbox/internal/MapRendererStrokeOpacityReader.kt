package com.quadarix.mapbox.internal

import ni.a_2

internal object MapRendererStrokeOpacityReader : (a_2.c_2) -> Unit {
    override fun invoke(builder: a_2.c_2) {
        readStrokeOpacity(builder)
    }

    private fun readStrokeOpacity(builder: a_2.c_2) {
        // The key "strokeOpacity" is a literal, not a GeneralAttributes constant.
        builder.k("strokeOpacity")
    }
}
