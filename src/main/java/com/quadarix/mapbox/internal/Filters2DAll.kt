package com.quadarix.mapbox.internal

import ni.a_2

object Filters2DAll : (a_2.c_2) -> Unit {
  override fun invoke(p1: a_2.c_2) {
    configure(p1)
  }

  /**
   * A feature passes only when it is both a 2D feature and an elevated 2D model.
   */
  internal fun configure(all: a_2.c_2): Unit {
    all.g(Is2DFeatureFilter)
    all.g(Elevated2DModelFilter)
  }
}
