/*
 * Appends two eq comparisons built by MapRenderer's IsPolygonMatcher and IsNotClipLayerMatcher;
 * both become arguments of the caller's enclosing expression.
 */
package com.quadarix.mapbox.internal

import com.mapbox.maps.extension.style.expressions.generated.Expression
import com.quadarix.mapbox.internal.MapRenderer.IsNotClipLayerMatcher
import com.quadarix.mapbox.internal.MapRenderer.IsPolygonMatcher

internal object StyleGroupBlock: (Expression.ExpressionBuilder) -> Unit {
    override fun invoke(builder: Expression.ExpressionBuilder) {
        builder.eq(IsPolygonMatcher)
        builder.eq(IsNotClipLayerMatcher)
    }
}
