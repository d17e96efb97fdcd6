package com.quadarix.mapbox.internal

import ni.a_2

/**
 * Uses the same "sortKey" string as SortKeyGetter, so keep the two in step.
 */
internal object SortKeyValue: (a_2.c_2)->Unit{
    override operator fun invoke(p1: a_2.c_2) = p1.run{k( "sortKey")}
}
