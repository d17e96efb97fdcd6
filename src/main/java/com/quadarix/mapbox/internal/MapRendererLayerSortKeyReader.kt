package com.quadarix.mapbox.internal

import ni.a_2

internal object MapRendererLayerSortKeyReader : (a_2.c_2) -> Unit {
    override fun invoke(builder: a_2.c_2) {
        readLayerSortKey(builder)
    }

    private fun readLayerSortKey(builder: a_2.c_2) {
        // Same "sortKey" key as MapRendererSortKeyReader, on a separate object.
        builder.k("sortKey")
    }
}
