/*
 * Supplies the model3DId property name as the argument of a get expression reading each feature's
 * model id.
 */
package com.quadarix.mapbox.internal

import com.mapbox.maps.extension.style.expressions.generated.Expression

object Model3DIdProperty : (Expression.ExpressionBuilder) -> Unit {
  override fun invoke(p1: Expression.ExpressionBuilder) {
    configure(p1)
  }

  internal fun configure(get: Expression.ExpressionBuilder): Unit {
    get.literal("model3DId")
  }
}
