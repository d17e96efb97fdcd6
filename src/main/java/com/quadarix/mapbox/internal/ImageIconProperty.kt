package com.quadarix.mapbox.internal

import ni.a_2

object ImageIconProperty : (a_2.d_2) -> Unit {
  override fun invoke(p1: a_2.d_2) {
    configure(p1)
  }

  /**
   * The image follows each feature's "iconId" value through IconIdProperty, not a fixed name.
   */
  internal fun configure(image: a_2.d_2): Unit {
    image.h(IconIdProperty)
  }
}
