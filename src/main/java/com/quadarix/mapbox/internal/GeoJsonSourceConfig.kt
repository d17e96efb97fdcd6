/*
 * Configures a GeoJSON source builder with the captured feature collection and zero simplification
 * tolerance.
 */
package com.quadarix.mapbox.internal

import com.mapbox.geojson.FeatureCollection

import com.mapbox.maps.extension.style.sources.generated.GeoJsonSource

class GeoJsonSourceConfig(private val collection: FeatureCollection) : (GeoJsonSource.Builder) -> Unit {
  override fun invoke(p1: GeoJsonSource.Builder) {
    configure(p1)
  }

  internal fun configure(geoJsonSource: GeoJsonSource.Builder): Unit {
    geoJsonSource.featureCollection(collection)
    // Zero tolerance disables geometry simplification, so every vertex is kept.
    geoJsonSource.tolerance(0.0)
  }
}
