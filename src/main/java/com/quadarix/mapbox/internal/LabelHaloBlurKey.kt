package com.quadarix.mapbox.internal

import ni.a_2

/**
 * Builds ["get", "labelHaloBlur"], so each feature supplies its own value.
 */
internal object LabelHaloBlurKey {
    fun applyTo(builder: a_2.c_2) {
        builder.k("labelHaloBlur")
    }
}
