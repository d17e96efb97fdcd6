package com.quadarix.mapbox.internal

import ni.a_2

/**
 * Stateless singleton; each call passes only the key "labelHaloBlur" to builder.k.
 */
internal object LabelHaloBlurReader : (a_2.c_2) -> Unit {
    private fun readLabelHaloBlur(builder: a_2.c_2) {
        builder.k("labelHaloBlur")
    }

    override fun invoke(builder: a_2.c_2) =
        readLabelHaloBlur(builder)
}
