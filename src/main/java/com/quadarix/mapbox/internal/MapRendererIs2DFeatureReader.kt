package com.quadarix.mapbox.internal

import com.quadarix.mapbox.attributes.GeneralAttributes
import ni.a_2

internal object MapRendererIs2DFeatureReader : (a_2.c_2) -> Unit {
    override fun invoke(builder: a_2.c_2) {
        readIs2DFeature(builder)
    }

    private fun readIs2DFeature(builder: a_2.c_2) {
        // The key comes from GeneralAttributes.IS2DFEATURE rather than a string literal.
        builder.k(GeneralAttributes.IS2DFEATURE.attribute)
    }
}
