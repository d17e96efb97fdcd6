package com.quadarix.mapbox.internal

import ni.a_2

object Elevated2DModelProperty : (a_2.c_2) -> Unit {
  override fun invoke(p1: a_2.c_2) {
    configure(p1)
  }

  internal fun configure(get: a_2.c_2): Unit {
    // The key "elevated2DModel" is case-sensitive and must match that exact spelling.
    get.k("elevated2DModel")
  }
}
