package com.quadarix.mapbox.internal

import ni.a_2

/**
 * Stateless singleton; each call passes only the key "labelSize" to builder.k.
 */
internal object LabelSizeReader : (a_2.c_2) -> Unit {
    private fun readLabelSize(builder: a_2.c_2) {
        builder.k("labelSize")
    }

    override fun invoke(builder: a_2.c_2) =
        readLabelSize(builder)
}
