/*
 * Draws a route on the map style as two line layers and moves the camera to fit a set of points.
 * apply stores the route and colours, makes sure both GeoJSON sources and line layers exist,
 * writes the whole route into the static source and, if animated, starts routeAnimator. Each
 * animator tick reaches onAnimationUpdate, which cuts the stored route at the current progress on
 * ioDispatcher and writes that partial line to the animated source on mainDispatcher. clear stops
 * the animator, empties both sources, hides the animated layer and resets the markers. moveCamera
 * works on its own: it takes bounds, picks a bearing from the fit mode, may limit the zoom, and
 * lets the map compute the camera before easing to it or setting it.
 */
package com.quadarix.mapbox.internal

import android.animation.ValueAnimator
import android.graphics.Color
import android.view.animation.AccelerateDecelerateInterpolator

import com.mapbox.geojson.Feature
import com.mapbox.geojson.LineString
import com.mapbox.geojson.Point
import com.mapbox.maps.CameraOptions
import com.mapbox.maps.CoordinateBounds
import com.mapbox.maps.EdgeInsets
import com.mapbox.maps.LayerPosition
import com.mapbox.maps.extension.style.layers.addLayer
import com.mapbox.maps.extension.style.layers.getLayer
import com.mapbox.maps.extension.style.layers.getLayerAs
import com.mapbox.maps.extension.style.sources.addSource
import com.mapbox.maps.extension.style.sources.getSource
import com.mapbox.maps.extension.style.sources.getSourceAs
import com.mapbox.maps.plugin.animation.MapAnimationOptions
import com.mapbox.maps.plugin.animation.easeTo
import com.quadarix.core.MPCameraViewFitMode
import com.quadarix.core.MPFastSphericalUtils
import com.quadarix.core.MPIRouteRenderer
import com.quadarix.core.MPPoint
import com.quadarix.core.MPStopModel
import com.quadarix.core.QuadaRix
import com.quadarix.mapbox.converters.toPoint

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import kotlin.math.asin
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.log2
import kotlin.math.min
import kotlin.math.pow
import kotlin.math.sin

import com.mapbox.maps.extension.style.layers.generated.LineLayer

import com.mapbox.maps.extension.style.layers.properties.generated.LineCap
import com.mapbox.maps.extension.style.layers.properties.generated.LineJoin
import com.mapbox.maps.extension.style.layers.properties.generated.Visibility

import com.mapbox.maps.extension.style.sources.generated.GeoJsonSource
import com.mapbox.maps.extension.style.sources.generated.geoJsonSource

/**
 * The class is its own animator update listener, so routeAnimator calls onAnimationUpdate on every
 * frame; the route geometry is computed on ioDispatcher and style writes happen on mainDispatcher.
 */
internal class RouteRenderer(private val mapProvider: MapProvider,
                             private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO,
                             private val mainDispatcher: CoroutineDispatcher = Dispatchers.Main) : MPIRouteRenderer, ValueAnimator.AnimatorUpdateListener {
    /**
     * apply replaces this whole list and onAnimationUpdate takes a copy of it on every frame.
     */
    private var routePoints: List<MPPoint> = mutableListOf()
    private var primaryColor: Int = Color.BLUE
    private var secondaryColor: Int = Color.MAGENTA
    private var animated: Boolean = true
    /**
     * One animator is reused across apply calls, and its animated value runs from 0 to 1 as route
     * progress.
     */
    private val routeAnimator = ValueAnimator.ofFloat(0f, 1f)
    private var animationDuration: Long = 1000L
    private var animatedWidth: Int = 0

    /**
     * Safe to call repeatedly: sources and layers are created only if missing, and existing layers
     * just get the current colours. Each source is added before its layer, because the layer
     * refers to the source by id.
     */
    private fun ensureRouteLayers() {
        mapProvider.getStyle()?.let { style ->
            if (style.getSource("ROUTE_STATIC_POLYLINE_GEOJSON_SOURCE") == null) {
                style.addSource(geoJsonSource("ROUTE_STATIC_POLYLINE_GEOJSON_SOURCE"))
            }
            if (style.getLayer("staticRouteLayer") == null) {
                val loadedLine = LineLayer(
                    "staticRouteLayer",
                    "ROUTE_STATIC_POLYLINE_GEOJSON_SOURCE"
                )
                loadedLine.lineColor(primaryColor)
                loadedLine.lineWidth(8.0)
                loadedLine.lineJoin(LineJoin.ROUND)
                loadedLine.lineCap(LineCap.ROUND)
                // The static line goes above "flatLabelLayer" in the style's layer order.
                style.addLayer(
                    loadedLine,
                    LayerPosition("flatLabelLayer", null, null)
                )
            } else {
                (style.getLayer("staticRouteLayer") as LineLayer?)?.lineColor(primaryColor)
            }

            if (style.getSource("ROUTE_ANIMATED_POLYLINE_GEOJSON_SOURCE") == null) {
                style.addSource(geoJsonSource("ROUTE_ANIMATED_POLYLINE_GEOJSON_SOURCE"))
            }
            if (style.getLayer("animatedRouteLayer") == null) {
                val loadedLine = LineLayer(
                    "animatedRouteLayer",
                    "ROUTE_ANIMATED_POLYLINE_GEOJSON_SOURCE"
                )
                loadedLine.lineColor(secondaryColor)
                loadedLine.lineWidth(5.0)
                loadedLine.lineJoin(LineJoin.ROUND)
                loadedLine.lineCap(LineCap.ROUND)
                // clear() sets this to Visibility.NONE, so the existing-layer branch below has to restore
                // Visibility.VISIBLE when a route is drawn again.
                loadedLine.visibility(Visibility.VISIBLE)
                // Stacked above staticRouteLayer so the narrower animated line is drawn on top of
                // the background line.
                style.addLayer(
                    loadedLine,
                    LayerPosition("staticRouteLayer", null, null)
                )
            } else {
                (style.getLayer("animatedRouteLayer") as LineLayer?)?.let {
                    it.lineColor(secondaryColor)
                    it.visibility(Visibility.VISIBLE)
                }
            }
        }
    }

    /**
     * Spherical destination-point formula: moves dist metres from `from` along heading degrees
     * clockwise from north. For example, dist 6378.137 m gives distRadians 0.001, and with heading
     * 0 from the equator the result is latitude asin(0.001) ≈ 0.0573° with the longitude
     * unchanged, because y is 0.
     */
    private fun computeOffset(from: Point, dist: Double, heading: Double): Point {
        val distRadians = dist / 6378137 // earth radius in meters
        val headingRadians = Math.toRadians(heading)
        val fromLatRadians = Math.toRadians(from.latitude())
        val fromLonRadians = Math.toRadians(from.longitude())
        val cosDistRadians = cos(distRadians)
        val sinDistRadians = sin(distRadians)
        val sinFromLatRadians = sin(fromLatRadians)

        val a = sinDistRadians * cos(fromLatRadians)
        val b = cosDistRadians * sinFromLatRadians + cos(headingRadians) * a
        val latitude = asin(b)
        val y = a * sin(headingRadians)
        val x = cosDistRadians - sinFromLatRadians * b
        val longitude = fromLonRadians + atan2(y, x)
        return Point.fromLngLat(Math.toDegrees(longitude), Math.toDegrees(latitude))
    }

    /**
     * With an empty list the infinities are returned unchanged as the corners.
     */
    private fun boundsFromPoints(pointList: List<Point>): CoordinateBounds {
        var minLat = Double.POSITIVE_INFINITY
        var minLng = Double.POSITIVE_INFINITY
        var maxLat = Double.NEGATIVE_INFINITY
        var maxLng = Double.NEGATIVE_INFINITY

        pointList.forEach { point ->
            minLat = minLat.coerceAtMost(point.latitude())
            minLng = minLng.coerceAtMost(point.longitude())
            maxLat = maxLat.coerceAtLeast(point.latitude())
            maxLng = maxLng.coerceAtLeast(point.longitude())
        }

        return CoordinateBounds(
            Point.fromLngLat(minLng, minLat),
            Point.fromLngLat(maxLng, maxLat)
        )
    }

    /**
     * Returns the zoom at which the bounds fill the view with 512 px tiles, taking the smaller of
     * the latitude and longitude fits. For example, a width of 360 with lngDiff 1° gives
     * log2(360*360/1/512) = log2(253.125) ≈ 7.98. A zero span divides to infinity, so that axis
     * never limits the result.
     */
    private fun computeZoomLevel(bounds: CoordinateBounds, mapViewHeight: Int, mapViewWidth: Int): Double {
        val latDiff = bounds.northeast.latitude() - bounds.southwest.latitude()
        val lngDiff = bounds.northeast.longitude() - bounds.southwest.longitude()
        val centerLng = bounds.center().longitude()
        val centerLat = bounds.center().latitude()
        val tileSize = 512.0

        return min(
            log2(mapViewHeight * 360 / latDiff / tileSize / cos(Math.toRadians(centerLat))),
            log2(mapViewWidth * 360 / lngDiff / tileSize)
        )
    }

    /**
     * Keeps the centre of the bounds and sizes them to what the view dimensions cover at maxZoom.
     * For example, maxZoom 10 gives worldSizeInPx 1024*512 = 524288, and a width of 400 gives
     * spanLngHalf = 400*360/524288/2 ≈ 0.137°.
     */
    private fun boundsAtZoom(
        bounds: CoordinateBounds,
        maxZoom: Double,
        mapViewHeight: Int,
        mapViewWidth: Int,
        tileSize: Int = 512
    ): CoordinateBounds {
        val center = bounds.center()

        // To math.Pow( 2.0, maxZoom )
        val scale = 2.0.pow(maxZoom)

        // Earth's circumference at the equator in meters
        val circumference = 4.007501668557849E7

        // Because lngLength equals circumference, the longitude span reduces to 360/worldSizeInPx
        // degrees per pixel.
        val lngLength = circumference

        val worldSizeInPx = scale * tileSize

        // Ground metres per pixel shrink with cos(latitude) away from the equator.
        val metersPerPx = cos(Math.toRadians(center.latitude())) * circumference / worldSizeInPx

        val spanLngHalf = mapViewWidth * (lngLength / worldSizeInPx) / circumference * 360.0 / 2.0
        val spanLatHalf = mapViewHeight * metersPerPx / circumference * 360.0 / 2.0
        return CoordinateBounds(
            Point.fromLngLat(center.longitude() - spanLngHalf, center.latitude() - spanLatHalf),
            Point.fromLngLat(center.longitude() + spanLngHalf, center.latitude() + spanLatHalf)
        )
    }

    /**
     * Only the two diagonal corners are passed to cameraForCoordinates.
     */
    private fun cornerPoints(bounds: CoordinateBounds): List<Point> = listOf(bounds.southwest, bounds.northeast)

    /**
     * The bgWidth and fgWidth arguments override the 8.0 and 5.0 widths set when the layers are
     * first created.
     */
    override fun apply(points: List<MPPoint>,
                       primaryColor: Int,
                       secondaryColor: Int,
                       bgWidth: Int,
                       fgWidth: Int,
                       animated: Boolean,
                       repeat: Boolean,
                       animationDuration: Long,
                       startViewModel: MPStopModel?,
                       endViewModel: MPStopModel?,
                       stopIcons: MutableList<MPStopModel>?) {
        routePoints = points
        this.primaryColor = primaryColor
        this.secondaryColor = secondaryColor
        this.animated = animated
        this.animationDuration = animationDuration

        // Must run before the width calls below, because getLayerAs finds nothing until the layers
        // exist.
        ensureRouteLayers()
        mapProvider.getStyle()?.getLayerAs<LineLayer>("staticRouteLayer")?.lineWidth(bgWidth.toDouble())
        mapProvider.getStyle()?.getLayerAs<LineLayer>("animatedRouteLayer")?.lineWidth(fgWidth.toDouble())

        val rp = mutableListOf<Point>()
        for (p in points) {
            rp.add(p.latLng.toPoint())
        }

        mapProvider.getStyle()
            ?.getSource("ROUTE_STATIC_POLYLINE_GEOJSON_SOURCE")
            ?.also { staticRouteSource ->
                val feature = Feature.fromGeometry(LineString.fromLngLats(rp))
                (staticRouteSource as GeoJsonSource).feature(feature)
            }

        mapProvider.addRouteMarkers(startViewModel, endViewModel, stopIcons)

        if (animated) {
            animatedWidth = fgWidth
            routeAnimator.duration = animationDuration
            routeAnimator.interpolator = AccelerateDecelerateInterpolator()
            // clear removes every update listener registered here.
            routeAnimator.addUpdateListener(this)
            // With repeat, the line redraws from the start without end; otherwise it plays once.
            if (repeat) {
                routeAnimator.repeatMode = ValueAnimator.RESTART
                routeAnimator.repeatCount = ValueAnimator.INFINITE
            } else {
                routeAnimator.repeatCount = 0
            }
            // A ValueAnimator runs on the Looper of the thread that starts it, so start() is
            // posted to mainDispatcher.
            CoroutineScope(mainDispatcher).launch {
                routeAnimator.start()
            }
        }
    }

    override fun clear() {
        routeAnimator.removeAllUpdateListeners()
        routeAnimator.cancel()

        mapProvider.getStyle()?.getSourceAs<GeoJsonSource>("ROUTE_ANIMATED_POLYLINE_GEOJSON_SOURCE")?.also { animatedRouteSource ->
            animatedRouteSource.data("")
        }

        mapProvider.getStyle()?.getSourceAs<GeoJsonSource>("ROUTE_STATIC_POLYLINE_GEOJSON_SOURCE")?.also { staticRouteSource ->
            staticRouteSource.data("")
        }

        // ensureRouteLayers sets this layer back to VISIBLE on the next apply.
        mapProvider.getStyle()?.getLayerAs<LineLayer>("animatedRouteLayer")?.also { layer ->
            layer.visibility(Visibility.NONE)
        }

        mapProvider.addRouteMarkers(null, null, null)
    }

    /**
     * Adjusts an object of {CoordinateBounds} based on a given zoom level
     */
    fun CoordinateBounds.getZoomAdjustedBounds(
        maxZoom: Double?,
        mapViewHeight: Int,
        mapViewWidth: Int,
        density: Float,): CoordinateBounds {
        // A null or non-positive limit leaves the receiver bounds unchanged.
        return if (maxZoom == null || maxZoom <= 0) {
            // Just return default bounds if max zoom isn't valid
            this
        } else {
            // When the limit applies, the bounds are rebuilt for the zoom one level below it.
            val zoomLimit = maxZoom - 1
            // Pixels are converted to dp before the zoom math, truncating the result; for example,
            // 1080 px at density 2.75 gives 392 dp.
            val mapViewHeightDp = (mapViewHeight / density).toInt()
            val mapViewWidthDp = (mapViewWidth / density).toInt()
            // The bounds are replaced when the fit zoom reaches or exceeds maxZoom, and also when
            // the computed zoom is NaN, since the negated comparison is then true.
            if (!(computeZoomLevel(this, mapViewHeightDp, mapViewWidthDp) < maxZoom)) {
                val finalBounds =
                    boundsAtZoom(this, zoomLimit, mapViewHeightDp, mapViewWidthDp)
                finalBounds
            } else {
                this
            }
        }
    }

    override fun moveCamera(
        points: List<MPPoint>,
        animate: Boolean,
        durationMs: Int,
        tilt: Float,
        fitMode: MPCameraViewFitMode,
        top: Int,
        bottom: Int,
        start: Int,
        end: Int
    ) {
        // Builds the bounds straight from each MPPoint's lng and lat.
        val pointList = points.map { rp ->
            Point.fromLngLat(rp.lng, rp.lat)
        }
        val bounds = boundsFromPoints(pointList)
        // The current camera bearing is kept when there are fewer than two points.
        var bearing = mapProvider.getMap()?.cameraState?.bearing

        if (points.size > 1) {
            val mpSphUtil = MPFastSphericalUtils(points.first().lat)
            val firstPoint = points.first()
            // The first point has distance 0 to itself, so this finds the first point more than
            // 1.0 away; if there is none, it falls back to points[1].
            val neighbour = points.firstOrNull {
                mpSphUtil.distance(firstPoint.latLng, it.latLng) > 1.0
            } ?: points[1]
            val lastPoint = points.last()

            bearing = when (fitMode) {
                MPCameraViewFitMode.FIRST_STEP_ALIGNED -> {
                    mpSphUtil.bearing(firstPoint.latLng, neighbour.latLng)
                }
                MPCameraViewFitMode.START_TO_END_ALIGNED -> {
                    mpSphUtil.bearing(firstPoint.latLng, lastPoint.latLng)
                }
                MPCameraViewFitMode.NORTH_ALIGNED -> {
                    0.0
                }
                // NONE leaves the camera untouched, but only when there are at least two points;
                // with fewer, the camera still moves.
                MPCameraViewFitMode.NONE -> {
                    return
                }
            }
        }

        val edgeInsets = EdgeInsets(top.toDouble(), start.toDouble(), bottom.toDouble(), end.toDouble())
        val solution = QuadaRix.getSolution()
        // A null limit makes getZoomAdjustedBounds return the bounds as they are.
        val automatedZoomLimit = solution?.config?.automatedZoomLimit

        mapProvider.getMap()?.let {
            val adjustedBounds = bounds.getZoomAdjustedBounds(
                automatedZoomLimit,
                mapProvider.getMapView().height,
                mapProvider.getMapView().width,
                mapProvider.getMapView().context.resources.displayMetrics.density
            )
            val cameraOptions = CameraOptions.Builder()
                .bearing(bearing)
                .build()
            // The map computes the camera in a callback from the corners, bearing and insets; only
            // then is it eased to or set.
            it.cameraForCoordinates(
                cornerPoints(adjustedBounds),
                cameraOptions,
                edgeInsets,
                null,
                null) { camera ->
                if (animate) {
                    // The map is looked up again inside the callback rather than captured from the
                    // outer let.
                    mapProvider.getMap()?.let { mapboxMap ->
                        mapboxMap.easeTo(
                            cameraOptions = camera,
                            animationOptions = MapAnimationOptions.Builder().duration(durationMs.toLong()).build()
                        )
                    }
                }
                else {
                    mapProvider.getMap()?.setCamera(camera)
                }
            }
        }
    }

    /**
     * Every frame launches a coroutine that measures the route, cuts it at the progress fraction
     * of its length, and pushes the partial line to the animated source.
     */
    override fun onAnimationUpdate(animation: ValueAnimator) {
        CoroutineScope(ioDispatcher).launch {
            val animationProgress = animation.animatedValue as Float

            val updatedRouteList = mutableListOf<Point>()
            var fullLength = 0.0
            var lastPoint: MPPoint? = null
            // Takes a snapshot, so a new list assigned by apply during this pass does not change
            // this pass.
            val segmentCopy = ArrayList(routePoints)

            // Calculates full length of route
            for (point in segmentCopy) {
                lastPoint?.let { previous ->
                    fullLength += previous.distanceTo(point)
                }
                lastPoint = point
            }
            // For example, a 1000 m route at progress 0.25 gives a target of 250 m.
            val currentAnimationLengthInMeters = animationProgress * fullLength
            lastPoint = null

            var currentLengthSum = 0.0
            for (index in 0 until segmentCopy.size) {
                val point = segmentCopy[index]
                // The first point is always kept, and at progress 1f every point is copied with no
                // cut.
                if (index != 0 && animationProgress != 1f) {
                    val prevPoint = segmentCopy[index - 1]
                    val newLength = prevPoint.distanceTo(point) + currentLengthSum
                    // With segments of 100 m and 200 m and a target of 250 m, the second point is
                    // kept at a sum of 100; the third gives 300 > 250, so a point 150 m past the
                    // second is added and the loop stops.
                    if (newLength > currentAnimationLengthInMeters) {
                        // Add a point that falls in between the previous point and current point
                        val lastPointAsPoint = Point.fromLngLat(prevPoint.lng, prevPoint.lat)
                        val distToLastPoint = currentAnimationLengthInMeters - currentLengthSum
                        // computeOffset reads this value as degrees clockwise from north.
                        val bearing = prevPoint.angleBetween(point)
                        val finalPoint = computeOffset(lastPointAsPoint, distToLastPoint, bearing)
                        updatedRouteList.add(finalPoint)
                        break
                    }
                    updatedRouteList.add(Point.fromLngLat(point.lng, point.lat))
                    currentLengthSum = newLength
                } else {
                    updatedRouteList.add(Point.fromLngLat(point.lng, point.lat))
                }
            }

            // Style sources are written on mainDispatcher, after the geometry has been built off
            // it.
            withContext(mainDispatcher) {
                mapProvider.getStyle()?.let { style ->
                    val animatedRouteSource = style.getSourceAs<GeoJsonSource>("ROUTE_ANIMATED_POLYLINE_GEOJSON_SOURCE")
                    val feature = Feature.fromGeometry(LineString.fromLngLats(updatedRouteList))
                    animatedRouteSource?.feature(feature)
                }
            }
        }
    }

    /**
     * Set through setOnRouteMarkerClickedListener; null stops the click callbacks.
     */
    private var stopMarkerClickedListener: MPIRouteRenderer.MPOnRouteMarkerClickedListener? = null

    /**
     * Reports the start marker to the listener with the fixed id "START_MARKER".
     */
    fun onStartMarkerClick() {
        stopMarkerClickedListener?.onRouteMarkerClicked("START_MARKER")
    }

    /**
     * Reports the end marker to the listener with the fixed id "END_MARKER".
     */
    fun onEndMarkerClick() {
        stopMarkerClickedListener?.onRouteMarkerClicked("END_MARKER")
    }

    override fun setOnRouteMarkerClickedListener(listener: MPIRouteRenderer.MPOnRouteMarkerClickedListener?) {
        stopMarkerClickedListener = listener
    }

    /**
     * Passes only the stops to addRouteMarkers, with the start and end models as null.
     */
    override fun setRouteStops(stops: MutableList<MPStopModel>) {
        mapProvider.addRouteMarkers(null, null, stops)
    }

    /**
     * The feature's numeric "legIndex" is truncated to Int for the listener; a null feature or a
     * missing property reports nothing.
     */
    fun stopClicked(feature: Feature?) {
        feature?.getNumberProperty("legIndex")?.let { viewId ->
            stopMarkerClickedListener?.onStopClicked(viewId.toInt())
        }

    }
}
