/*
 * Fills an eq expression builder so a feature matches only when its 2D-feature attribute equals
 * true.
 */
package com.quadarix.mapbox.internal

import com.mapbox.maps.extension.style.expressions.generated.Expression

object Is2DFeatureFilter : (Expression.ExpressionBuilder) -> Unit {
  override fun invoke(p1: Expression.ExpressionBuilder) {
    configure(p1)
  }

  internal fun configure(eq: Expression.ExpressionBuilder): Unit {
    eq.get(Is2DFeatureProperty)
    eq.literal(true)
  }
}
