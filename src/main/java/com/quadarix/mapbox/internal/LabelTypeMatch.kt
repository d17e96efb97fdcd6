package com.quadarix.mapbox.internal

import com.quadarix.core.MPLabelType
import ni.a_2

internal object LabelTypeMatch {
    /** Compares the per-feature `labelType` with the graphic label type value. */
    fun configure(eq: a_2.c_2) {
        eq.h { it.k("labelType") }
        // Only features whose labelType equals the graphic value pass; others don't.
        eq.k(MPLabelType.GRAPHIC.typeValue)
    }
}
