package com.quadarix.mapbox.internal

import ni.a_2

/**
 * Same shape as HasCollisionTrue: IsFeatureGetter first, then true.
 */
internal object IsFeatureTrue: (a_2.c_2)->Unit{
    override fun invoke(p1: a_2.c_2) = p1.run{
        h(IsFeatureGetter)
        l(true)
    }
}
