/*
 * Adds three equality checks to the given builder in order: one filled by LabelTypeMatch, then the
 * no-collision check, then the feature check.
 */
package com.quadarix.mapbox.internal

import com.mapbox.maps.extension.style.expressions.generated.Expression

/** ["all", LabelTypeMatch, ["==", ["get", "hasCollision"], false], ["==", ["get", ISFEATURE], true]] */
internal object AllFilters {
    fun applyTo(builder: Expression.ExpressionBuilder) {
        builder.eq(LabelTypeMatch::configure)
        builder.eq(NoCollisionFilter::applyTo)
        builder.eq(IsFeatureFilter::applyTo)
    }
}
