package com.quadarix.mapbox.internal

import ni.a_2

/**
 * Uses the same "sortKey" string as SortKeyValue, so change both together or they diverge.
 */
internal object SortKeyGetter: (a_2.c_2)->Unit{
    override fun invoke(p1: a_2.c_2) = p1.run {
        k( "sortKey")
    }
}
