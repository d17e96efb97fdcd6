package com.quadarix.mapbox.internal

import ni.a_2

internal object MapRendererSortKeyReader : (a_2.c_2) -> Unit {
    override fun invoke(builder: a_2.c_2) {
        readSortKey(builder)
    }

    private fun readSortKey(builder: a_2.c_2) {
        // Same "sortKey" key as MapRendererLayerSortKeyReader, on a separate object.
        builder.k("sortKey")
    }
}
