package com.quadarix.mapbox.internal

import ni.a_2

internal object MapRendererLabelOpacityReader : (a_2.c_2) -> Unit {
    override fun invoke(builder: a_2.c_2) {
        readLabelOpacity(builder)
    }

    private fun readLabelOpacity(builder: a_2.c_2) {
        // The key "labelOpacity" is written as a literal, not a GeneralAttributes constant.
        builder.k("labelOpacity")
    }
}
