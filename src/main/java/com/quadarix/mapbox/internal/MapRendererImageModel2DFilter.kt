package com.quadarix.mapbox.internal

import ni.a_2

/**
 * This takes an a_2.d_2 builder, unlike the a_2.c_2 builders of the other objects here.
 */
internal object MapRendererImageModel2DFilter : (a_2.d_2) -> Unit {
    override fun invoke(builder: a_2.d_2) {
        configureImageModel2D(builder)
    }

    private fun configureImageModel2D(builder: a_2.d_2) {
        builder.h(MapRendererModel2DImageIdReader)
    }
}
