/*
 * Builds an image expression whose image name is read from each feature's iconId property, so
 * icons vary per feature.
 */
package com.quadarix.mapbox.internal

import com.mapbox.maps.extension.style.expressions.generated.Expression

object ImageIconProperty : (Expression.ImageBuilder) -> Unit {
  override fun invoke(p1: Expression.ImageBuilder) {
    configure(p1)
  }

  internal fun configure(image: Expression.ImageBuilder): Unit {
    image.get(IconIdProperty)
  }
}
