/*
 * Fills an all expression builder with two eq checks, so only polygon features that are also clip
 * layers match.
 */
package com.quadarix.mapbox.internal

import com.mapbox.maps.extension.style.expressions.generated.Expression

object PolygonClipFilters : (Expression.ExpressionBuilder) -> Unit {
  override fun invoke(p1: Expression.ExpressionBuilder) {
    configure(p1)
  }

  internal fun configure(all: Expression.ExpressionBuilder): Unit {
    all.eq(IsPolygonFilter)
    all.eq(IsClipLayerFilter)
  }
}
