package com.quadarix.mapbox.internal

import ni.a_2

/**
 * Kept as a stateless object so one shared instance can be passed as a (a_2.c_2) -> Unit.
 */
internal object MapRendererLabelColorReader : (a_2.c_2) -> Unit {
    override fun invoke(builder: a_2.c_2) {
        readLabelColor(builder)
    }

    private fun readLabelColor(builder: a_2.c_2) {
        builder.k("labelColor")
    }
}
