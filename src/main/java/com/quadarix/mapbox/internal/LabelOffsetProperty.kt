/*
 * Supplies the labelOffSet property name to a get expression; feature property keys must match
 * this exact spelling and case.
 */
package com.quadarix.mapbox.internal

import com.mapbox.maps.extension.style.expressions.generated.Expression

object LabelOffsetProperty : (Expression.ExpressionBuilder) -> Unit {
  override fun invoke(p1: Expression.ExpressionBuilder) {
    configure(p1)
  }

  internal fun configure(get: Expression.ExpressionBuilder): Unit {
    get.literal("labelOffSet")
  }
}
