package com.quadarix.mapbox.internal

import ni.a_2

/**
 * Builds ["get", "formattedLabel"], the same lookup as FormattedLabelReader.
 */
internal object FormattedLabelAccessor {
    fun applyTo(builder: a_2.c_2) {
        builder.k("formattedLabel")
    }
}
