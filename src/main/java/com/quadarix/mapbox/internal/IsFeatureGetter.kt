package com.quadarix.mapbox.internal

import com.quadarix.mapbox.attributes.GeneralAttributes
import ni.a_2

/**
 * The key comes from GeneralAttributes.ISFEATURE rather than a literal, so it follows that
 * attribute.
 */
internal object IsFeatureGetter: (a_2.c_2)->Unit{
    override fun invoke(p1: a_2.c_2) = p1.run{
        k(GeneralAttributes.ISFEATURE.getAttribute())
    }
}
