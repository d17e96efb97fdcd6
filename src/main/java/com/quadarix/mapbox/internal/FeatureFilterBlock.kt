package com.quadarix.mapbox.internal

import expression.FilterExpression

/**
 * Adds is-feature and no-collision checks, then any over marker-or-floating.
 */
internal object FeatureFilterBlock: (FilterExpression.Builder) -> Unit {
    override fun invoke(builder: FilterExpression.Builder) {
        builder.eq(IsFeatureTrueBlock)
        builder.eq(HasCollisionFalseBlock)
        builder.any(AnyMarkerOrFloatingBlock)
    }
}
