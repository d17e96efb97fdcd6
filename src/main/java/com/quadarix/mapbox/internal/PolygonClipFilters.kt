package com.quadarix.mapbox.internal

import ni.a_2

object PolygonClipFilters : (a_2.c_2) -> Unit {
  override fun invoke(p1: a_2.c_2) {
    configure(p1)
  }

  /**
   * A feature passes only when both the polygon check and the clip-layer check hold.
   */
  internal fun configure(all: a_2.c_2): Unit {
    all.g(IsPolygonFilter)
    all.g(IsClipLayerFilter)
  }
}
