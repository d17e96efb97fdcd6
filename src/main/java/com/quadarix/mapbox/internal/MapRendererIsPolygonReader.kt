package com.quadarix.mapbox.internal

import com.quadarix.mapbox.attributes.GeneralAttributes
import ni.a_2

internal object MapRendererIsPolygonReader : (a_2.c_2) -> Unit {
    override fun invoke(builder: a_2.c_2) {
        readIsPolygon(builder)
    }

    private fun readIsPolygon(builder: a_2.c_2) {
        // The key comes from GeneralAttributes.ISPOLYGON rather than a string literal.
        builder.k(GeneralAttributes.ISPOLYGON.attribute)
    }
}
