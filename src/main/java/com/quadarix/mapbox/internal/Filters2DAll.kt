/*
 * Fills an all expression builder with two eq checks, so only features that are 2D and elevated
 * models match.
 */
package com.quadarix.mapbox.internal

import com.mapbox.maps.extension.style.expressions.generated.Expression

object Filters2DAll : (Expression.ExpressionBuilder) -> Unit {
  override fun invoke(p1: Expression.ExpressionBuilder) {
    configure(p1)
  }

  internal fun configure(all: Expression.ExpressionBuilder): Unit {
    all.eq(Is2DFeatureFilter)
    all.eq(Elevated2DModelFilter)
  }
}
