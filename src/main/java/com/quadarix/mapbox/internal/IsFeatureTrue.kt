/*
 * Appends a read of the ISFEATURE attribute and true, so AllOfFilter's eq requires that attribute
 * to be true.
 */
package com.quadarix.mapbox.internal

import com.mapbox.maps.extension.style.expressions.generated.Expression

internal object IsFeatureTrue: (Expression.ExpressionBuilder)->Unit{
    override fun invoke(p1: Expression.ExpressionBuilder) = p1.run{
        get(IsFeatureGetter)
        literal(true)
    }
}
