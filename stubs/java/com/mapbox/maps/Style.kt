// Stand-in for the Mapbox Maps SDK (not served by any registry): com.mapbox.maps.Style, a loaded
// style. A renderer is not rebuilt: the style keeps what the adapter puts into it, its layers (with
// their properties, in drawing order, bottom first), its GeoJSON sources with their features, its raster sources with their tile URLs, its
// images, models and the config properties of its imports, and MapboxMap answers queries from them.
package com.mapbox.maps

import android.graphics.Bitmap
import android.os.Handler
import android.os.Looper
import com.mapbox.bindgen.DataRef
import com.mapbox.bindgen.Expected
import com.mapbox.bindgen.ExpectedFactory
import com.mapbox.bindgen.None
import com.mapbox.bindgen.Value
import com.mapbox.geojson.Feature
import com.mapbox.maps.extension.style.layers.Layer
import java.nio.ByteBuffer

class Style internal constructor(val styleURI: String, private val map: MapboxMap?) {

    fun interface OnStyleLoaded {
        fun onStyleLoaded(style: Style)
    }

    internal val layers = ArrayList<Layer>()
    internal val sources = LinkedHashMap<String, MutableList<Feature>>()
    private val rasterSources = LinkedHashMap<String, Pair<List<String>, Long>>()
    private val images = LinkedHashMap<String, Image>()
    private val models = LinkedHashMap<String, String>()
    private val importConfig = HashMap<String, HashMap<String, Value>>()

    // Layers

    val styleLayers: List<StyleObjectInfo> get() = synchronized(this) { layers.map { StyleObjectInfo(it.layerId, it.getType()) } }

    fun styleLayerExists(layerId: String): Boolean = synchronized(this) { layers.any { it.layerId == layerId } }

    fun removeStyleLayer(layerId: String): Expected<String, None> = synchronized(this) {
        if (layers.removeAll { it.layerId == layerId }) ExpectedFactory.createNone() else ExpectedFactory.createError("Layer $layerId is not in the style")
    }

    internal fun layer(layerId: String): Layer? = synchronized(this) { layers.firstOrNull { it.layerId == layerId } }

    internal fun addLayer(layer: Layer, position: LayerPosition?): Expected<String, None> = synchronized(this) {
        if (styleLayerExists(layer.layerId)) return ExpectedFactory.createError("Layer ${layer.layerId} already exists")
        val index = when {
            position?.above != null -> layers.indexOfFirst { it.layerId == position.above }.let { if (it < 0) -1 else it + 1 }
            position?.below != null -> layers.indexOfFirst { it.layerId == position.below }
            position?.at != null -> position.at.coerceIn(0, layers.size)
            else -> layers.size
        }
        if (index < 0) return ExpectedFactory.createError("Layer ${position?.above ?: position?.below} is not in the style")
        layers.add(index, layer)
        ExpectedFactory.createNone()
    }

    // Sources

    fun styleSourceExists(sourceId: String): Boolean = synchronized(this) { sources.containsKey(sourceId) || rasterSources.containsKey(sourceId) }

    internal fun addGeoJSONSource(sourceId: String, features: List<Feature>): Expected<String, None> = synchronized(this) {
        if (sources.containsKey(sourceId)) return ExpectedFactory.createError("Source $sourceId already exists")
        sources[sourceId] = ArrayList(features)
        ExpectedFactory.createNone()
    }

    fun removeStyleSource(sourceId: String): Expected<String, None> = synchronized(this) {
        if (sources.remove(sourceId) != null || rasterSources.remove(sourceId) != null) ExpectedFactory.createNone() else ExpectedFactory.createError("Source $sourceId is not in the style")
    }

    fun setStyleGeoJSONSourceData(sourceId: String, dataId: String, data: GeoJSONSourceData): Expected<String, None> =
        changeSource(sourceId, dataId) { it.clear(); it.addAll(data.features) }

    fun addGeoJSONSourceFeatures(sourceId: String, dataId: String, features: List<Feature>): Expected<String, None> =
        changeSource(sourceId, dataId) { list ->
            val ids = features.mapNotNull { it.id() }.toSet()
            list.removeAll { it.id() != null && it.id() in ids }
            list.addAll(features)
        }

    fun updateGeoJSONSourceFeatures(sourceId: String, dataId: String, features: List<Feature>): Expected<String, None> =
        addGeoJSONSourceFeatures(sourceId, dataId, features)

    fun removeGeoJSONSourceFeatures(sourceId: String, dataId: String, featureIds: List<String>): Expected<String, None> =
        changeSource(sourceId, dataId) { list -> list.removeAll { it.id() in featureIds } }

    internal fun addRasterSource(sourceId: String, tiles: List<String>, tileSize: Long): Expected<String, None> = synchronized(this) {
        if (styleSourceExists(sourceId)) return ExpectedFactory.createError("Source $sourceId already exists")
        rasterSources[sourceId] = Pair(tiles, tileSize)
        ExpectedFactory.createNone()
    }

    internal fun rasterSource(sourceId: String): Pair<List<String>, Long>? = synchronized(this) { rasterSources[sourceId] }

    internal fun features(sourceId: String): List<Feature> = synchronized(this) { sources[sourceId]?.toList() ?: emptyList() }

    private fun changeSource(sourceId: String, dataId: String, change: (MutableList<Feature>) -> Unit): Expected<String, None> {
        synchronized(this) {
            // The change is made before this returns, and reads right after it see the new
            // features. The SDK parses the data on a worker thread, so the source shows it only
            // later.
            val list = sources[sourceId] ?: return ExpectedFactory.createError("Source $sourceId is not in the style")
            change(list)
        }
        // Reported afterwards on the main thread, as the map reports a source once it has parsed the data.
        Handler(Looper.getMainLooper()).post { map?.sourceDataLoaded(SourceDataLoaded(sourceId, true, dataId)) }
        return ExpectedFactory.createNone()
    }

    // Images

    fun addStyleImage(
        imageId: String,
        scale: Float,
        image: Image,
        sdf: Boolean,
        stretchX: List<ImageStretches>,
        stretchY: List<ImageStretches>,
        content: ImageContent?
    ): Expected<String, None> = synchronized(this) {
        // Scale, sdf, stretches and content are dropped and only the pixels are kept, whereas the
        // SDK keeps them and draws the image with them.
        images[imageId] = image
        ExpectedFactory.createNone()
    }

    fun addImage(imageId: String, bitmap: Bitmap, sdf: Boolean = false): Expected<String, None> {
        val buffer = ByteBuffer.allocateDirect(bitmap.byteCount)
        bitmap.copyPixelsToBuffer(buffer)
        return addStyleImage(imageId, 1f, Image(bitmap.width, bitmap.height, DataRef(buffer)), sdf, emptyList(), emptyList(), null)
    }

    fun removeStyleImage(imageId: String): Expected<String, None> = synchronized(this) {
        if (images.remove(imageId) != null) ExpectedFactory.createNone() else ExpectedFactory.createError("Image $imageId is not in the style")
    }

    fun hasStyleImage(imageId: String): Boolean = synchronized(this) { images.containsKey(imageId) }

    fun getStyleImage(imageId: String): Image? = synchronized(this) { images[imageId] }

    // Models

    fun addStyleModel(modelId: String, modelUri: String): Expected<String, None> = synchronized(this) {
        models[modelId] = modelUri
        ExpectedFactory.createNone()
    }

    fun removeStyleModel(modelId: String): Expected<String, None> = synchronized(this) {
        if (models.remove(modelId) != null) ExpectedFactory.createNone() else ExpectedFactory.createError("Model $modelId is not in the style")
    }

    fun hasStyleModel(modelId: String): Boolean = synchronized(this) { models.containsKey(modelId) }

    // Imports

    fun setStyleImportConfigProperty(importId: String, config: String, value: Value): Expected<String, None> = synchronized(this) {
        importConfig.getOrPut(importId) { HashMap() }[config] = value
        ExpectedFactory.createNone()
    }

    fun getStyleImportConfigProperty(importId: String, config: String): Expected<String, StylePropertyValue> = synchronized(this) {
        val value = importConfig[importId]?.get(config)
            ?: return ExpectedFactory.createValue(StylePropertyValue(Value(null), StylePropertyValueKind.UNDEFINED))
        ExpectedFactory.createValue(StylePropertyValue(value, StylePropertyValueKind.CONSTANT))
    }
}

data class StyleObjectInfo(val id: String, val type: String)
