package com.quadarix.mapbox.internal

import ni.a_2

/** ["all", LabelTypeMatch, ["==", ["get", "hasCollision"], false], ["==", ["get", ISFEATURE], true]] */
internal object AllFilters {
    /**
     * A feature is kept only when all three conditions below hold.
     */
    fun applyTo(builder: a_2.c_2) {
        builder.g(LabelTypeMatch::applyTo)
        builder.g(NoCollisionFilter::applyTo)
        builder.g(IsFeatureFilter::applyTo)
    }
}
