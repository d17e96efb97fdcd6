/*
 * Appends three equality tests to the builder's expression: labelType is graphic, hasCollision is
 * true, and the ISFEATURE attribute is true.
 */
package com.quadarix.mapbox.internal

import com.mapbox.maps.extension.style.expressions.generated.Expression

internal object AllOfFilter: (Expression.ExpressionBuilder)->Unit {
    override fun invoke(p1: Expression.ExpressionBuilder) = p1.run{
        eq(GraphicLabelType)
        eq(HasCollisionTrue)
        eq(IsFeatureTrue)
    }
}
