// Stand-in for the Mapbox Maps SDK (not served by any registry): the generated layer types that the
// adapter builds, each with the setters it calls; every setter keeps its value under the property's
// style name.
package com.mapbox.maps.extension.style.layers.generated

import com.mapbox.maps.extension.style.expressions.generated.Expression
import com.mapbox.maps.extension.style.layers.Layer
import com.mapbox.maps.extension.style.layers.properties.PropertyValue
import com.mapbox.maps.extension.style.layers.properties.generated.CirclePitchAlignment
import com.mapbox.maps.extension.style.layers.properties.generated.CirclePitchScale
import com.mapbox.maps.extension.style.layers.properties.generated.LineCap
import com.mapbox.maps.extension.style.layers.properties.generated.LineJoin
import com.mapbox.maps.extension.style.layers.properties.generated.ModelType

abstract class SourceLayer(sourceId: String) : Layer() {
    init {
        internalSourceId = sourceId
    }

    protected fun <L : SourceLayer> L.set(name: String, value: Any?): L = apply { setProperty(PropertyValue(name, value)) }
}

class FillLayer(override val layerId: String, val sourceId: String) : SourceLayer(sourceId) {
    override fun getType() = "fill"
    fun filter(filter: Expression) = set("filter", filter)
    fun fillColor(fillColor: Expression) = set("fill-color", fillColor)
    fun fillColor(fillColor: String) = set("fill-color", fillColor)
    fun fillOpacity(fillOpacity: Expression) = set("fill-opacity", fillOpacity)
    fun fillOpacity(fillOpacity: Double) = set("fill-opacity", fillOpacity)
    fun fillSortKey(fillSortKey: Expression) = set("fill-sort-key", fillSortKey)
    fun slot(slot: String) = set("slot", slot)
}

class FillExtrusionLayer(override val layerId: String, val sourceId: String) : SourceLayer(sourceId) {
    override fun getType() = "fill-extrusion"
    fun filter(filter: Expression) = set("filter", filter)
    fun fillExtrusionColor(fillExtrusionColor: Expression) = set("fill-extrusion-color", fillExtrusionColor)
    fun fillExtrusionHeight(fillExtrusionHeight: Expression) = set("fill-extrusion-height", fillExtrusionHeight)
    fun fillExtrusionOpacity(fillExtrusionOpacity: Double) = set("fill-extrusion-opacity", fillExtrusionOpacity)
    fun slot(slot: String) = set("slot", slot)
}

class CircleLayer(override val layerId: String, val sourceId: String) : SourceLayer(sourceId) {
    override fun getType() = "circle"
    fun filter(filter: Expression) = set("filter", filter)
    fun circleOpacity(circleOpacity: Double) = set("circle-opacity", circleOpacity)
    fun circlePitchAlignment(circlePitchAlignment: CirclePitchAlignment) = set("circle-pitch-alignment", circlePitchAlignment)
    fun circlePitchScale(circlePitchScale: CirclePitchScale) = set("circle-pitch-scale", circlePitchScale)
    fun circleRadius(circleRadius: Expression) = set("circle-radius", circleRadius)
    fun slot(slot: String) = set("slot", slot)
}

class ClipLayer(override val layerId: String, val sourceId: String) : SourceLayer(sourceId) {
    override fun getType() = "clip"
    fun clipLayerScope(clipLayerScope: List<String>) = set("clip-layer-scope", clipLayerScope)
    fun clipLayerTypes(clipLayerTypes: List<String>) = set("clip-layer-types", clipLayerTypes)
    fun filter(filter: Expression) = set("filter", filter)
    fun slot(slot: String) = set("slot", slot)
}

class LineLayer(override val layerId: String, val sourceId: String) : SourceLayer(sourceId) {
    override fun getType() = "line"
    fun filter(filter: Expression) = set("filter", filter)
    fun lineCap(lineCap: LineCap) = set("line-cap", lineCap)
    /**
     * Stores the colour Int exactly as given, whereas the Mapbox SDK's lineColor(Int) first turns
     * the colour int into an rgba colour expression and stores that under "line-color".
     */
    fun lineColor(lineColor: Int) = set("line-color", lineColor)
    fun lineColor(lineColor: Expression) = set("line-color", lineColor)
    fun lineJoin(lineJoin: LineJoin) = set("line-join", lineJoin)
    fun lineOpacity(lineOpacity: Expression) = set("line-opacity", lineOpacity)
    fun lineSortKey(lineSortKey: Expression) = set("line-sort-key", lineSortKey)
    fun lineWidth(lineWidth: Double) = set("line-width", lineWidth)
    fun lineWidth(lineWidth: Expression) = set("line-width", lineWidth)
    fun slot(slot: String) = set("slot", slot)
}

class ModelLayer(override val layerId: String, val sourceId: String) : SourceLayer(sourceId) {
    override fun getType() = "model"
    fun filter(filter: Expression) = set("filter", filter)
    fun modelId(modelId: Expression) = set("model-id", modelId)
    fun modelRotation(modelRotation: Expression) = set("model-rotation", modelRotation)
    fun modelScale(modelScale: Expression) = set("model-scale", modelScale)
    fun modelType(modelType: ModelType) = set("model-type", modelType)
    fun slot(slot: String) = set("slot", slot)
}

class RasterLayer(override val layerId: String, val sourceId: String) : SourceLayer(sourceId) {
    override fun getType() = "raster"
    fun rasterFadeDuration(rasterFadeDuration: Double) = set("raster-fade-duration", rasterFadeDuration)
}
