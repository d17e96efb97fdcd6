/*
 * Supplies the elevated2DModel property name as the argument of a get expression, which the
 * elevated filter compares with true.
 */
package com.quadarix.mapbox.internal

import com.mapbox.maps.extension.style.expressions.generated.Expression

object Elevated2DModelProperty : (Expression.ExpressionBuilder) -> Unit {
  override fun invoke(p1: Expression.ExpressionBuilder) {
    configure(p1)
  }

  internal fun configure(get: Expression.ExpressionBuilder): Unit {
    get.literal("elevated2DModel")
  }
}
