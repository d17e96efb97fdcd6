/*
 * Fills an eq expression builder so a feature matches only when its polygon attribute equals true.
 */
package com.quadarix.mapbox.internal

import com.mapbox.maps.extension.style.expressions.generated.Expression

object IsPolygonFilter : (Expression.ExpressionBuilder) -> Unit {
  override fun invoke(p1: Expression.ExpressionBuilder) {
    configure(p1)
  }

  internal fun configure(eq: Expression.ExpressionBuilder): Unit {
    eq.get(IsPolygonProperty)
    eq.literal(true)
  }
}
