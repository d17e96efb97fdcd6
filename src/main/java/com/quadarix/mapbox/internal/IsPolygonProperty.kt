package com.quadarix.mapbox.internal

import com.quadarix.mapbox.attributes.GeneralAttributes

import ni.a_2

object IsPolygonProperty : (a_2.c_2) -> Unit {
  override fun invoke(p1: a_2.c_2) {
    configure(p1)
  }

  /**
   * The key comes from GeneralAttributes, so it stays in step with the ISPOLYGON attribute name.
   */
  internal fun configure(get: a_2.c_2): Unit {
    get.k(GeneralAttributes.ISPOLYGON.attribute)
  }
}
