package com.quadarix.mapbox.internal

import ni.a_2

internal object MapRendererLabelMaxWidthReader : (a_2.c_2) -> Unit {
    override fun invoke(builder: a_2.c_2) {
        readLabelMaxWidth(builder)
    }

    private fun readLabelMaxWidth(builder: a_2.c_2) {
        // The key "labelMaxWidth" is a literal, not a GeneralAttributes constant.
        builder.k("labelMaxWidth")
    }
}
