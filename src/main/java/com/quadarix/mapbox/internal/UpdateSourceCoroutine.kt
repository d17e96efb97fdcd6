/*
 * Pushes a FeatureCollection into the GeoJSON source named sourceId: run asks the renderer's map
 * provider for the style and hands it to updateSource, which creates the source on first use and
 * later only swaps its features.
 */
package com.quadarix.mapbox.internal

import com.mapbox.geojson.FeatureCollection
import com.mapbox.maps.Style
import com.mapbox.maps.extension.style.sources.addSource
import com.mapbox.maps.extension.style.sources.getSourceAs
import com.mapbox.maps.extension.style.sources.generated.GeoJsonSource
import com.mapbox.maps.extension.style.sources.generated.geoJsonSource

internal class UpdateSourceCoroutine(
        private val renderer: MapRenderer,
        private val sourceId: String,
        private val collection: FeatureCollection
) {
    fun run() {
        renderer.mapProvider.getStyle {
            updateSource(sourceId, collection, it)
        }
    }

    companion object {
        // Adds the source when the style lacks it, otherwise replaces its features.
        private fun updateSource(sourceId: String, featureCollection: FeatureCollection, style: Style) {
            // Null here means no source with this id could be read as a GeoJsonSource, the case
            // that creates one.
            if (style.getSourceAs<GeoJsonSource>(sourceId) == null) {
                style.addSource(geoJsonSource(sourceId, GeoJsonSourceConfig(featureCollection)))
            } else {
                // The source is looked up again; the safe call skips the update if this lookup
                // yields null.
                style.getSourceAs<GeoJsonSource>(sourceId)?.featureCollection(featureCollection)
            }
        }
    }
}
