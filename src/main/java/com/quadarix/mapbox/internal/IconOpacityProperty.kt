package com.quadarix.mapbox.internal

import ni.a_2

object IconOpacityProperty : (a_2.c_2) -> Unit {
  override fun invoke(p1: a_2.c_2) {
    configure(p1)
  }

  /**
   * The key "iconOpacity" is case-sensitive and must match that exact spelling.
   */
  internal fun configure(get: a_2.c_2): Unit {
    get.k("iconOpacity")
  }
}
