package com.quadarix.mapbox.internal

import ni.a_2

internal object MapRendererElevated2DModelReader : (a_2.c_2) -> Unit {
    override fun invoke(builder: a_2.c_2) {
        readElevated2DModel(builder)
    }

    private fun readElevated2DModel(builder: a_2.c_2) {
        // The key is a literal here, unlike those taken from GeneralAttributes.
        builder.k("elevated2DModel")
    }
}
