package com.quadarix.mapbox.internal

import ni.a_2

object IsPolygonFilter : (a_2.c_2) -> Unit {
  override fun invoke(p1: a_2.c_2) {
    configure(p1)
  }

  /**
   * The check compares IsPolygonProperty with true, so false and missing values both fail.
   */
  internal fun configure(eq: a_2.c_2): Unit {
    eq.h(IsPolygonProperty)
    eq.l(true)
  }
}
