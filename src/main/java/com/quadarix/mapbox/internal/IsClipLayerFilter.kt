package com.quadarix.mapbox.internal

import ni.a_2

object IsClipLayerFilter : (a_2.c_2) -> Unit {
  override fun invoke(p1: a_2.c_2) {
    configure(p1)
  }

  /**
   * The check compares IsClipLayerProperty with true, so a false value fails.
   */
  internal fun configure(eq: a_2.c_2): Unit {
    eq.h(IsClipLayerProperty)
    eq.l(true)
  }
}
