package com.quadarix.mapbox.internal

import ni.a_2

/**
 * Stateless singleton; each call passes only the key "color" to builder.k.
 */
internal object ColorReader : (a_2.c_2) -> Unit {
    private fun readColor(builder: a_2.c_2) {
        builder.k("color")
    }

    override fun invoke(builder: a_2.c_2) =
        readColor(builder)
}
