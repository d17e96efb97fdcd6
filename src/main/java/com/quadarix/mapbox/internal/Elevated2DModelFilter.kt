package com.quadarix.mapbox.internal

import ni.a_2

object Elevated2DModelFilter : (a_2.c_2) -> Unit {
  override fun invoke(p1: a_2.c_2) {
    configure(p1)
  }

  /**
   * The check compares Elevated2DModelProperty with true, so a false value fails.
   */
  internal fun configure(eq: a_2.c_2): Unit {
    eq.h(Elevated2DModelProperty)
    eq.l(true)
  }
}
