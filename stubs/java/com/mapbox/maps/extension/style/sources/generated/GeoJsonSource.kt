// Stand-in for the Mapbox Maps SDK (not served by any registry): the GeoJSON source. Its data goes to
// the style it is added to, which keeps the features.
package com.mapbox.maps.extension.style.sources.generated

import com.mapbox.geojson.Feature
import com.mapbox.geojson.FeatureCollection
import com.mapbox.maps.GeoJSONSourceData
import com.mapbox.maps.Style
import com.mapbox.maps.extension.style.sources.Source

class GeoJsonSource private constructor(builder: Builder) : Source(builder.sourceId) {
    private var features: List<Feature> = builder.features
    val tolerance: Double? = builder.tolerance

    /**
     * Only the features reach the style, so tolerance stays on the object and is not passed on,
     * where the Mapbox SDK sends it to the style as a source property.
     */
    override fun bindTo(style: Style) {
        delegate = style
        style.addGeoJSONSource(sourceId, features)
    }

    fun feature(value: Feature) = setFeatures(listOf(value))

    fun featureCollection(value: FeatureCollection) = setFeatures(value.features() ?: emptyList())

    /** GeoJSON text; an empty string empties the source. */
    fun data(value: String) = setFeatures(if (value.isEmpty()) emptyList() else FeatureCollection.fromJson(value).features() ?: emptyList())

    fun addGeoJSONSourceFeatures(features: List<Feature>, dataId: String = "") = apply {
        delegate?.addGeoJSONSourceFeatures(sourceId, dataId, features)
    }

    fun updateGeoJSONSourceFeatures(features: List<Feature>, dataId: String = "") = apply {
        delegate?.updateGeoJSONSourceFeatures(sourceId, dataId, features)
    }

    /**
     * Hands the features to the style at once on the calling thread, while the Mapbox SDK prepares
     * GeoJSON data on a worker thread, so the style gets it later there.
     */
    private fun setFeatures(value: List<Feature>) = apply {
        features = value
        delegate?.setStyleGeoJSONSourceData(sourceId, "", GeoJSONSourceData.valueOf(value))
    }

    class Builder(val sourceId: String) {
        internal var features: List<Feature> = emptyList()
        internal var tolerance: Double? = null
        fun featureCollection(value: FeatureCollection) = apply { features = value.features() ?: emptyList() }
        fun feature(value: Feature) = apply { features = listOf(value) }
        fun tolerance(value: Double) = apply { tolerance = value }
        fun build() = GeoJsonSource(this)
    }
}

fun geoJsonSource(id: String, block: GeoJsonSource.Builder.() -> Unit = {}): GeoJsonSource =
    GeoJsonSource.Builder(id).apply(block).build()
