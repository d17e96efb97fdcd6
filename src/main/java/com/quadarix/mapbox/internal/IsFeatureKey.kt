package com.quadarix.mapbox.internal

import com.quadarix.mapbox.attributes.GeneralAttributes
import ni.a_2

/**
 * The key name comes from GeneralAttributes, so it follows any change there.
 */
internal object IsFeatureKey {
    fun applyTo(builder: a_2.c_2) {
        builder.k(GeneralAttributes.ISFEATURE.attribute)
    }
}
