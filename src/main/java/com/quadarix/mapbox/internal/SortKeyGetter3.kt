package com.quadarix.mapbox.internal

import ni.a_2

/** ["get", "sortKey"]. */
internal object SortKeyGetter3 {
    fun applyTo(builder: a_2.c_2) {
        // Get lookups are case-sensitive, so "sortKey" must match the property exactly.
        builder.k("sortKey")
    }
}
