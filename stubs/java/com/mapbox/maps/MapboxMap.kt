// Stand-in for the Mapbox Maps SDK (not served by any registry): com.mapbox.maps.MapboxMap, the map
// of a MapView. A renderer is not rebuilt: the map keeps its style and camera, projects with Web
// Mercator (512-pixel tiles) over the view's size and the camera's padding and bearing, and answers
// pixel and coordinate conversions, camera fits and feature queries from the features that its
// style's sources hold, tested against the layers that draw them (filter, visibility).
package com.mapbox.maps

import android.os.Handler
import android.os.Looper
import com.mapbox.android.gestures.MoveGestureDetector
import com.mapbox.bindgen.Expected
import com.mapbox.bindgen.ExpectedFactory
import com.mapbox.bindgen.None
import com.mapbox.common.Cancelable
import com.mapbox.geojson.Feature
import com.mapbox.geojson.Geometry
import com.mapbox.geojson.LineString
import com.mapbox.geojson.MultiLineString
import com.mapbox.geojson.MultiPoint
import com.mapbox.geojson.MultiPolygon
import com.mapbox.geojson.Point
import com.mapbox.geojson.Polygon
import com.mapbox.maps.extension.style.expressions.generated.Expression
import com.mapbox.maps.extension.style.layers.properties.generated.Visibility
import com.mapbox.maps.plugin.animation.CameraAnimationsPlugin
import com.mapbox.maps.plugin.gestures.OnMapClickListener
import com.mapbox.maps.plugin.gestures.OnMoveListener
import java.util.Date
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.math.PI
import kotlin.math.atan
import kotlin.math.cos
import kotlin.math.exp
import kotlin.math.hypot
import kotlin.math.ln
import kotlin.math.log2
import kotlin.math.max
import kotlin.math.min
import kotlin.math.pow
import kotlin.math.sin
import kotlin.math.tan

class MapboxMap internal constructor(private val mapView: MapView) {

    @Volatile
    var style: Style? = null
        private set
    private val pendingStyleCallbacks = ArrayList<Style.OnStyleLoaded>()
    private val cameraChangedCallbacks = CopyOnWriteArrayList<CameraChangedCallback>()
    private val sourceDataLoadedCallbacks = CopyOnWriteArrayList<SourceDataLoadedCallback>()
    private val styleImageRemoveUnusedCallbacks = CopyOnWriteArrayList<StyleImageRemoveUnusedCallback>()
    internal val mapClickListeners = CopyOnWriteArrayList<OnMapClickListener>()
    internal val moveListeners = CopyOnWriteArrayList<OnMoveListener>()
    internal val cameraAnimationsPlugin = CameraAnimationsPlugin(this)

    @Volatile
    var cameraState = CameraState(Point.fromLngLat(0.0, 0.0), EdgeInsets(0.0, 0.0, 0.0, 0.0), 0.0, 0.0, 0.0)
        private set
    private var minZoom = 0.0
    private var maxZoom = 22.0

    // Style

    /** Loads the style at [style] (a style URI); [onStyleLoaded] and waiting getStyle calls run on the main thread once it is there. */
    fun loadStyle(style: String, onStyleLoaded: Style.OnStyleLoaded? = null) {
        // The style starts empty, with no layers, sources or images, whatever the URI; the SDK
        // instead fetches and parses the style that the URI names.
        val loaded = Style(style, this)
        Handler(Looper.getMainLooper()).post {
            val waiting = synchronized(pendingStyleCallbacks) {
                this.style = loaded
                ArrayList(pendingStyleCallbacks).also { pendingStyleCallbacks.clear() }
            }
            onStyleLoaded?.onStyleLoaded(loaded)
            waiting.forEach { it.onStyleLoaded(loaded) }
        }
    }

    /** Calls back with the style, at once when it is loaded, else when it loads. */
    fun getStyle(onStyleLoaded: Style.OnStyleLoaded) {
        val loaded = synchronized(pendingStyleCallbacks) {
            style ?: run { pendingStyleCallbacks.add(onStyleLoaded); null }
        }
        loaded?.let { onStyleLoaded.onStyleLoaded(it) }
    }

    // Events

    fun subscribeCameraChanged(cameraChangedCallback: CameraChangedCallback): Cancelable =
        subscribe(cameraChangedCallbacks, cameraChangedCallback)

    fun subscribeSourceDataLoaded(sourceDataLoadedCallback: SourceDataLoadedCallback): Cancelable =
        subscribe(sourceDataLoadedCallbacks, sourceDataLoadedCallback)

    fun subscribeStyleImageRemoveUnused(styleImageRemoveUnusedCallback: StyleImageRemoveUnusedCallback): Cancelable =
        subscribe(styleImageRemoveUnusedCallbacks, styleImageRemoveUnusedCallback)

    private fun <T> subscribe(list: MutableList<T>, callback: T): Cancelable {
        list.add(callback)
        return Cancelable { list.remove(callback) }
    }

    internal fun sourceDataLoaded(event: SourceDataLoaded) = sourceDataLoadedCallbacks.forEach { it.run(event) }

    // Camera

    fun setCamera(cameraOptions: CameraOptions) {
        val current = cameraState
        // Only zoom is clamped here. Pitch is taken as given, and the center is not kept inside
        // any bounds. The SDK also clamps pitch to its allowed range and holds the camera inside
        // the bounds set on the map.
        cameraState = CameraState(
            cameraOptions.center ?: current.center,
            cameraOptions.padding ?: current.padding,
            (cameraOptions.zoom ?: current.zoom).coerceIn(minZoom, maxZoom),
            cameraOptions.bearing ?: current.bearing,
            cameraOptions.pitch ?: current.pitch
        )
        val event = CameraChanged(cameraState, Date())
        cameraChangedCallbacks.forEach { it.run(event) }
    }

    /**
     * The bounds field of options is ignored, so only the zoom range takes effect; the SDK also
     * restricts the camera to those coordinate bounds.
     */
    fun setBounds(options: CameraBoundsOptions): Expected<String, None> {
        minZoom = options.minZoom ?: minZoom
        maxZoom = options.maxZoom ?: maxZoom
        if (cameraState.zoom !in minZoom..maxZoom) setCamera(CameraOptions.Builder().zoom(cameraState.zoom).build())
        return ExpectedFactory.createNone()
    }

    fun getBounds(): CameraBoundsOptions = CameraBoundsOptions.Builder().minZoom(minZoom).maxZoom(maxZoom).build()

    /**
     * The camera that shows [coordinates] inside the map's padded area less [coordinatesPadding],
     * with the bearing and pitch of [camera], at most at [maxZoom]; the map's own padding is kept.
     */
    fun cameraForCoordinates(
        coordinates: List<Point>,
        camera: CameraOptions,
        coordinatesPadding: EdgeInsets?,
        maxZoom: Double?,
        offset: ScreenCoordinate?,
        result: (CameraOptions) -> Unit
    ) {
        if (coordinates.isEmpty()) {
            result(camera)
            return
        }
        val xs = coordinates.map { mercatorX(it.longitude()) }
        val ys = coordinates.map { mercatorY(it.latitude()) }
        val pad = coordinatesPadding ?: EdgeInsets(0.0, 0.0, 0.0, 0.0)
        val own = cameraState.padding
        val availableWidth = max(1.0, viewWidth() - own.left - own.right - pad.left - pad.right)
        val availableHeight = max(1.0, viewHeight() - own.top - own.bottom - pad.top - pad.bottom)
        val spanX = (xs.max() - xs.min()) * worldSize(0.0)
        val spanY = (ys.max() - ys.min()) * worldSize(0.0)
        val limit = min(maxZoom ?: this.maxZoom, this.maxZoom)
        val zoom = if (spanX == 0.0 && spanY == 0.0) limit
        else min(limit, log2(min(availableWidth / spanX, availableHeight / spanY))).coerceAtLeast(minZoom)
        // The middle of the coordinates goes to the middle of the area left inside the paddings.
        val world = worldSize(zoom)
        val shiftX = (pad.left - pad.right) / 2.0 + (offset?.x ?: 0.0)
        val shiftY = (pad.top - pad.bottom) / 2.0 + (offset?.y ?: 0.0)
        val centerX = (xs.max() + xs.min()) / 2.0 - shiftX / world
        val centerY = (ys.max() + ys.min()) / 2.0 - shiftY / world
        result(
            camera.toBuilder()
                .center(Point.fromLngLat(longitudeOf(centerX), latitudeOf(centerY)))
                .zoom(zoom)
                .build()
        )
    }

    // Projection

    fun pixelForCoordinate(coordinate: Point): ScreenCoordinate {
        val state = cameraState
        val world = worldSize(state.zoom)
        var dx = (mercatorX(coordinate.longitude()) - mercatorX(state.center.longitude())) * world
        var dy = (mercatorY(coordinate.latitude()) - mercatorY(state.center.latitude())) * world
        // Pitch is not used, so the projection stays flat for a tilted camera, where the SDK
        // projects in perspective; coordinateForPixel below is the same flat inverse.
        val angle = -Math.toRadians(state.bearing)
        val rx = dx * cos(angle) - dy * sin(angle)
        val ry = dx * sin(angle) + dy * cos(angle)
        dx = rx
        dy = ry
        val (cx, cy) = centerPixel(state)
        return ScreenCoordinate(cx + dx, cy + dy)
    }

    fun coordinateForPixel(pixel: ScreenCoordinate): Point {
        val state = cameraState
        val (cx, cy) = centerPixel(state)
        val angle = Math.toRadians(state.bearing)
        val px = pixel.x - cx
        val py = pixel.y - cy
        val dx = px * cos(angle) - py * sin(angle)
        val dy = px * sin(angle) + py * cos(angle)
        val world = worldSize(state.zoom)
        return Point.fromLngLat(
            longitudeOf(mercatorX(state.center.longitude()) + dx / world),
            latitudeOf(mercatorY(state.center.latitude()) + dy / world)
        )
    }

    // Queries

    /**
     * The features drawn at [geometry]'s pixel by the layers [options] names (all layers when
     * null), top layer first; the callback runs before this returns.
     */
    fun queryRenderedFeatures(
        geometry: RenderedQueryGeometry,
        options: RenderedQueryOptions,
        callback: QueryRenderedFeaturesCallback
    ): Cancelable {
        val style = style
        if (style == null) {
            callback.run(ExpectedFactory.createError("The style is not loaded"))
            return Cancelable { }
        }
        val pixel = geometry.screenCoordinate
        val coordinate = coordinateForPixel(pixel)
        val zoom = cameraState.zoom
        val hits = ArrayList<QueriedRenderedFeature>()
        // options.filter is never applied, only each layer's own filter; the SDK also drops
        // features that fail the query's filter.
        val layers = synchronized(style) { style.layers.toList() }.asReversed()
        for (layer in layers) {
            if (options.layerIds != null && layer.layerId !in options.layerIds) continue
            if (layer.getPropertyValue("visibility") == Visibility.NONE) continue
            val sourceId = layer.internalSourceId ?: continue
            val filter = layer.getPropertyValue("filter") as? Expression
            for (feature in style.features(sourceId)) {
                if (filter != null && filter.evaluate(feature, zoom) != true) continue
                val shape = feature.geometry() ?: continue
                if (hit(shape, pixel, coordinate)) {
                    hits.add(QueriedRenderedFeature(QueriedFeature(feature, sourceId, null, null), listOf(layer.layerId)))
                }
            }
        }
        callback.run(ExpectedFactory.createValue(hits))
        return Cancelable { }
    }

    /** Every feature that the source [sourceId] holds; the callback runs before this returns. */
    fun querySourceFeatures(sourceId: String, options: SourceQueryOptions, callback: QuerySourceFeaturesCallback): Cancelable {
        val style = style
        if (style == null || !style.styleSourceExists(sourceId)) {
            callback.run(ExpectedFactory.createError("Source $sourceId is not in the style"))
        } else {
            // options is not read, so neither its filter nor its source layer ids narrow the
            // result, unlike the SDK.
            callback.run(ExpectedFactory.createValue(style.features(sourceId).map { QueriedSourceFeature(QueriedFeature(it, sourceId, null, null)) }))
        }
        return Cancelable { }
    }

    private fun hit(shape: Geometry, pixel: ScreenCoordinate, coordinate: Point): Boolean {
        // A hit is decided by distance to the bare geometry (16 dp for points and lines) or by
        // containment for polygons. It is not decided by what the layer draws, such as a circle's
        // radius, a line's width or a symbol's icon, which is what the SDK tests against.
        val tolerance = TOUCH_RADIUS * density()
        return when (shape) {
            is Point -> pixelDistance(shape, pixel) <= tolerance
            is MultiPoint -> shape.coordinates().any { pixelDistance(it, pixel) <= tolerance }
            is LineString -> nearLine(shape.coordinates(), pixel, tolerance)
            is MultiLineString -> shape.coordinates().any { nearLine(it, pixel, tolerance) }
            is Polygon -> inside(shape.coordinates(), coordinate)
            is MultiPolygon -> shape.coordinates().any { inside(it, coordinate) }
            else -> false
        }
    }

    private fun pixelDistance(point: Point, pixel: ScreenCoordinate): Double {
        val p = pixelForCoordinate(point)
        return hypot(p.x - pixel.x, p.y - pixel.y)
    }

    private fun nearLine(points: List<Point>, pixel: ScreenCoordinate, tolerance: Double): Boolean =
        points.zipWithNext().any { (a, b) ->
            val pa = pixelForCoordinate(a)
            val pb = pixelForCoordinate(b)
            val lx = pb.x - pa.x
            val ly = pb.y - pa.y
            val length = lx * lx + ly * ly
            val t = if (length == 0.0) 0.0 else (((pixel.x - pa.x) * lx + (pixel.y - pa.y) * ly) / length).coerceIn(0.0, 1.0)
            hypot(pa.x + t * lx - pixel.x, pa.y + t * ly - pixel.y) <= tolerance
        }

    /** Inside the outer ring and in none of the holes (even-odd rule). */
    private fun inside(rings: List<List<Point>>, point: Point): Boolean {
        var inside = false
        for (ring in rings) {
            var j = ring.size - 1
            for (i in ring.indices) {
                val a = ring[i]
                val b = ring[j]
                if ((a.latitude() > point.latitude()) != (b.latitude() > point.latitude()) &&
                    point.longitude() < (b.longitude() - a.longitude()) * (point.latitude() - a.latitude()) / (b.latitude() - a.latitude()) + a.longitude()
                ) inside = !inside
                j = i
            }
        }
        return inside
    }

    // Gestures, as MapView reports them

    internal fun onClick(pixel: ScreenCoordinate) {
        val point = coordinateForPixel(pixel)
        for (listener in mapClickListeners) if (listener.onMapClick(point)) break
    }

    internal fun onMoveBegin(detector: MoveGestureDetector) = moveListeners.forEach { it.onMoveBegin(detector) }

    /** Pans the camera by the drag unless a listener consumes it. */
    internal fun onMove(detector: MoveGestureDetector, dx: Float, dy: Float) {
        if (moveListeners.any { it.onMove(detector) }) return
        val (cx, cy) = centerPixel(cameraState)
        setCamera(CameraOptions.Builder().center(coordinateForPixel(ScreenCoordinate(cx - dx, cy - dy))).build())
    }

    internal fun onMoveEnd(detector: MoveGestureDetector) = moveListeners.forEach { it.onMoveEnd(detector) }

    // Web Mercator

    private fun density(): Double = mapView.resources.displayMetrics.density.toDouble()

    private fun worldSize(zoom: Double) = TILE_SIZE * 2.0.pow(zoom) * density()

    private fun viewWidth() = max(1, mapView.width).toDouble()

    private fun viewHeight() = max(1, mapView.height).toDouble()

    private fun centerPixel(state: CameraState): Pair<Double, Double> {
        val p = state.padding
        return Pair(p.left + (viewWidth() - p.left - p.right) / 2.0, p.top + (viewHeight() - p.top - p.bottom) / 2.0)
    }

    companion object {
        private const val TILE_SIZE = 512.0
        private const val TOUCH_RADIUS = 16.0
        private const val MAX_LATITUDE = 85.051128779806

        private fun mercatorX(longitude: Double) = (longitude + 180.0) / 360.0

        private fun mercatorY(latitude: Double): Double {
            val phi = Math.toRadians(latitude.coerceIn(-MAX_LATITUDE, MAX_LATITUDE))
            return (1.0 - ln(tan(PI / 4 + phi / 2)) / PI) / 2.0
        }

        private fun longitudeOf(x: Double) = x * 360.0 - 180.0

        private fun latitudeOf(y: Double) = Math.toDegrees(2 * atan(exp(PI * (1 - 2 * y))) - PI / 2)
    }
}
