package com.quadarix.mapbox.internal

import com.mapbox.geojson.FeatureCollection

import ui.c_2

class GeoJsonSourceConfig(private val collection: FeatureCollection) : (c_2.a_2) -> Unit {
  override fun invoke(p1: c_2.a_2) {
    configure(p1)
  }

  /**
   * Every invoke applies the same collection that was given to the constructor.
   */
  internal fun configure(geoJsonSource: c_2.a_2): Unit {
    geoJsonSource.c(collection)
    geoJsonSource.k(0.0)
  }
}
