package com.quadarix.mapbox.internal

import com.quadarix.mapbox.attributes.GeneralAttributes
import ni.a_2

internal object MapRendererIsClipLayerReader : (a_2.c_2) -> Unit {
    override fun invoke(builder: a_2.c_2) {
        readIsClipLayer(builder)
    }

    private fun readIsClipLayer(builder: a_2.c_2) {
        // The key comes from GeneralAttributes.ISCLIPLAYER rather than a string literal.
        builder.k(GeneralAttributes.ISCLIPLAYER.attribute)
    }
}
