package com.quadarix.mapbox.internal

import ni.a_2

internal object LabelOffsetKey {
    fun applyTo(builder: a_2.c_2) {
        // Spelled "labelOffSet" with a capital S, and get lookups are case-sensitive.
        builder.k("labelOffSet")
    }
}
