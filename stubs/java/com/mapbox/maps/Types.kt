// Stand-in for the Mapbox Maps SDK (not served by any registry): the value types of com.mapbox.maps
// that the adapter uses (camera options, bounds, insets, images, queries, events, callbacks).
package com.mapbox.maps

import com.mapbox.bindgen.DataRef
import com.mapbox.geojson.Feature
import com.mapbox.geojson.Point

data class EdgeInsets(val top: Double, val left: Double, val bottom: Double, val right: Double)

data class ScreenCoordinate(val x: Double, val y: Double)

data class CameraState(
    val center: Point,
    val padding: EdgeInsets,
    val zoom: Double,
    val bearing: Double,
    val pitch: Double
)

/** Any field left null keeps the map's current value. */
class CameraOptions private constructor(
    val center: Point?,
    val padding: EdgeInsets?,
    val zoom: Double?,
    val bearing: Double?,
    val pitch: Double?
) {
    class Builder {
        private var center: Point? = null
        private var padding: EdgeInsets? = null
        private var zoom: Double? = null
        private var bearing: Double? = null
        private var pitch: Double? = null
        fun center(center: Point?) = apply { this.center = center }
        fun padding(padding: EdgeInsets?) = apply { this.padding = padding }
        fun zoom(zoom: Double?) = apply { this.zoom = zoom }
        fun bearing(bearing: Double?) = apply { this.bearing = bearing }
        fun pitch(pitch: Double?) = apply { this.pitch = pitch }
        fun build() = CameraOptions(center, padding, zoom, bearing, pitch)
    }

    fun toBuilder(): Builder = Builder().center(center).padding(padding).zoom(zoom).bearing(bearing).pitch(pitch)
}

class CameraBoundsOptions private constructor(
    val bounds: CoordinateBounds?,
    val maxZoom: Double?,
    val minZoom: Double?
) {
    class Builder {
        private var bounds: CoordinateBounds? = null
        private var maxZoom: Double? = null
        private var minZoom: Double? = null
        fun bounds(bounds: CoordinateBounds?) = apply { this.bounds = bounds }
        fun maxZoom(maxZoom: Double?) = apply { this.maxZoom = maxZoom }
        fun minZoom(minZoom: Double?) = apply { this.minZoom = minZoom }
        fun build() = CameraBoundsOptions(bounds, maxZoom, minZoom)
    }
}

data class CoordinateBounds(val southwest: Point, val northeast: Point) {
    fun center(): Point = Point.fromLngLat(
        (southwest.longitude() + northeast.longitude()) / 2.0,
        (southwest.latitude() + northeast.latitude()) / 2.0
    )
}

data class CameraChanged(val cameraState: CameraState, val timestamp: java.util.Date)

fun interface CameraChangedCallback {
    fun run(cameraChanged: CameraChanged)
}

data class SourceDataLoaded(val sourceId: String, val loaded: Boolean?, val dataId: String?)

fun interface SourceDataLoadedCallback {
    fun run(sourceDataLoaded: SourceDataLoaded)
}

data class StyleImageRemoveUnused(val imageId: String)

fun interface StyleImageRemoveUnusedCallback {
    fun run(styleImageRemoveUnused: StyleImageRemoveUnused)
}

class GeoJSONSourceData private constructor(val features: List<Feature>) {
    companion object {
        @JvmStatic
        fun valueOf(features: List<Feature>) = GeoJSONSourceData(features)
    }
}

/** Premultiplied RGBA pixels, as the renderer takes them. */
class Image(val width: Int, val height: Int, val data: DataRef)

data class ImageStretches(val first: Float, val second: Float)

data class ImageContent(val left: Float, val top: Float, val right: Float, val bottom: Float)

/** Where a layer goes: above the layer [above], below the layer [below], or at index [at]. */
data class LayerPosition(val above: String?, val below: String?, val at: Int?)

/**
 * Only a single pixel can be queried here; the SDK's query geometry can also be a screen box or a
 * list of pixels.
 */
class RenderedQueryGeometry(val screenCoordinate: ScreenCoordinate)

class RenderedQueryOptions(val layerIds: List<String>?, val filter: com.mapbox.bindgen.Value?)

class SourceQueryOptions(val sourceLayerIds: List<String>?, val filter: com.mapbox.bindgen.Value?)

class QueriedFeature(val feature: Feature, val source: String, val sourceLayer: String?, val state: com.mapbox.bindgen.Value?)

class QueriedRenderedFeature(val queriedFeature: QueriedFeature, val layers: List<String?>)

class QueriedSourceFeature(val queriedFeature: QueriedFeature)

data class StylePropertyValue(val value: com.mapbox.bindgen.Value, val kind: StylePropertyValueKind)

enum class StylePropertyValueKind { UNDEFINED, CONSTANT, EXPRESSION, TRANSITION }

/** The host's lifecycle, as MapView hands it on to its observers. */
interface MapboxLifecycleObserver {
    fun onStart()
    fun onResume()
    fun onStop()
    fun onDestroy()
    fun onLowMemory()
}

object MapboxLogger {
    @JvmStatic
    fun logW(tag: String, message: String) {
        android.util.Log.w(tag, message)
    }
}
