package com.quadarix.mapbox.internal

import ni.a_2

object IconIdProperty : (a_2.c_2) -> Unit {
  override fun invoke(p1: a_2.c_2) {
    configure(p1)
  }

  /**
   * The key "iconId" is case-sensitive and must match that exact spelling.
   */
  internal fun configure(get: a_2.c_2): Unit {
    get.k("iconId")
  }
}
