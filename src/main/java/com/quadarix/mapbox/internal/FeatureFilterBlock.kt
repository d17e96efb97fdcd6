/*
 * Appends three conditions to the caller's expression: isFeature equals true, hasCollision equals
 * false, and an any that needs a marker or a floating label.
 */
package com.quadarix.mapbox.internal

import com.mapbox.maps.extension.style.expressions.generated.Expression

internal object FeatureFilterBlock: (Expression.ExpressionBuilder) -> Unit {
    override fun invoke(builder: Expression.ExpressionBuilder) {
        builder.eq(IsFeatureTrueBlock)
        builder.eq(HasCollisionFalseBlock)
        builder.any(AnyMarkerOrFloatingBlock)
    }
}
