package com.quadarix.mapbox.internal

import ni.a_2

/** ["get", "formattedLabel"] */
internal object FormattedLabelReader {
    fun applyTo(builder: a_2.c_2) {
        // Same key as FormattedLabelAccessor, so renaming only one splits the lookups.
        builder.k("formattedLabel")
    }
}
