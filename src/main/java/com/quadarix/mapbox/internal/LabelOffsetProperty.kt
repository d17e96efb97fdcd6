package com.quadarix.mapbox.internal

import ni.a_2

object LabelOffsetProperty : (a_2.c_2) -> Unit {
  override fun invoke(p1: a_2.c_2) {
    configure(p1)
  }

  internal fun configure(get: a_2.c_2): Unit {
    // The key keeps the capital S in "labelOffSet" and must match that exact spelling.
    get.k("labelOffSet")
  }
}
