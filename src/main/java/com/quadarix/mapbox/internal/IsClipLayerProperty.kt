/*
 * Supplies the attribute name from GeneralAttributes.ISCLIPLAYER to a get expression, so filters
 * read the same key the attributes define.
 */
package com.quadarix.mapbox.internal

import com.quadarix.mapbox.attributes.GeneralAttributes

import com.mapbox.maps.extension.style.expressions.generated.Expression

object IsClipLayerProperty : (Expression.ExpressionBuilder) -> Unit {
  override fun invoke(p1: Expression.ExpressionBuilder) {
    configure(p1)
  }

  internal fun configure(get: Expression.ExpressionBuilder): Unit {
    get.literal(GeneralAttributes.ISCLIPLAYER.attribute)
  }
}
