package com.quadarix.mapbox.internal

import expression.FilterExpression

/**
 * Two eq checks that FeatureFilterBlock wraps in any: marker or floating.
 */
internal object AnyMarkerOrFloatingBlock: (FilterExpression.Builder) -> Unit {
    override fun invoke(builder: FilterExpression.Builder) {
        builder.eq(HasMarkerTrueBlock)
        builder.eq(FloatingLabelTypeBlock)
    }
}
