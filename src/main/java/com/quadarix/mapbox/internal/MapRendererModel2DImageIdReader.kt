package com.quadarix.mapbox.internal

import ni.a_2

internal object MapRendererModel2DImageIdReader : (a_2.c_2) -> Unit {
    override fun invoke(builder: a_2.c_2) {
        readModel2DImageId(builder)
    }

    private fun readModel2DImageId(builder: a_2.c_2) {
        // The key "model2DImageId" is a literal, not a GeneralAttributes constant.
        builder.k("model2DImageId")
    }
}
