package com.quadarix.mapbox.internal

import ni.a_2

/**
 * Stateless singleton; each call passes only the key "labelColor" to builder.k.
 */
internal object LabelColorReader : (a_2.c_2) -> Unit {
    private fun readLabelColor(builder: a_2.c_2) {
        builder.k("labelColor")
    }

    override fun invoke(builder: a_2.c_2) =
        readLabelColor(builder)
}
