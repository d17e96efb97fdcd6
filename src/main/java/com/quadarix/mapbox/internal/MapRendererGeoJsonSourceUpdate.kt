package com.quadarix.mapbox.internal

import com.mapbox.geojson.Feature
import com.mapbox.maps.MapboxLogger
import com.mapbox.maps.Style
import com.mapbox.maps.extension.style.sources.getSource
import com.mapbox.maps.extension.style.sources.generated.GeoJsonSource

internal object MapRendererGeoJsonSourceUpdate {
    fun update(
        renderer: MapRenderer,
        polygonFeatures: List<Feature>?,
        markerFeatures: List<Feature>,
    ) {
        // The source is looked up inside the getStyle callback, against the style passed to it.
        renderer.mapProvider.getStyle { style ->
            addGeoJsonSourceData(polygonFeatures, markerFeatures, style)
        }
    }

    private fun addGeoJsonSourceData(
        polygonFeatures: List<Feature>?,
        markerFeatures: List<Feature>,
        style: Style,
    ) {
        // Resolve the source, logging when it is missing or of an unexpected type
        val foundSource = style.getSource("MIGeoJsonSource")
        // A missing source, or one that is not a GeoJsonSource, logs a warning and skips both
        // updates.
        val source = if (foundSource is GeoJsonSource) {
            foundSource
        } else {
            MapboxLogger.logW(
                "StyleSourcePlugin",
                "Given sourceId = MIGeoJsonSource is not requested type in getSourceAs.",
            )
            null
        }
        source?.apply {
            // A null or empty polygon list, or an empty marker list, triggers no call.
            if (!polygonFeatures.isNullOrEmpty()) addGeoJSONSourceFeatures(polygonFeatures)
            if (markerFeatures.isNotEmpty()) updateGeoJSONSourceFeatures(markerFeatures)
        }
    }
}
