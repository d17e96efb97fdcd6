/*
 * MapControl's calls can arrive on any thread. Drawing goes onto a background coroutine scope and
 * is serialized by a mutex before MapRenderer runs, while view and info window work is moved to
 * the main thread through onMain. Work that needs the style goes through StyleHelper, which runs
 * it at once when the style is loaded or queues it until setStyle drains the queue. Camera moves,
 * projection and the user's position are handled by inner classes that read mapboxMap on each
 * call. destroyMap cancels the subscriptions and the render scope and drops the renderer, after
 * which setViewModels returns without drawing.
 */
package com.quadarix.mapbox.internal

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import com.google.gson.JsonObject
import com.mapbox.common.Cancelable
import com.mapbox.geojson.Feature
import com.mapbox.geojson.FeatureCollection
import com.mapbox.geojson.Geometry
import com.mapbox.geojson.Point
import com.mapbox.maps.CameraOptions
import com.mapbox.maps.CameraState
import com.mapbox.maps.EdgeInsets
import com.mapbox.maps.GeoJSONSourceData
import com.mapbox.maps.LayerPosition
import com.mapbox.maps.MapView
import com.mapbox.maps.MapboxMap
import com.mapbox.maps.ScreenCoordinate
import com.mapbox.maps.Style
import com.mapbox.maps.extension.style.layers.addLayer
import com.mapbox.maps.extension.style.layers.generated.RasterLayer
import com.mapbox.maps.extension.style.layers.getLayer
import com.mapbox.maps.extension.style.layers.getLayerAs
import com.mapbox.maps.extension.style.layers.properties.generated.Visibility
import com.mapbox.maps.extension.style.sources.addSource
import com.mapbox.maps.extension.style.sources.generated.rasterSource
import com.mapbox.maps.plugin.animation.MapAnimationOptions
import com.mapbox.maps.plugin.animation.easeTo
import com.quadarix.core.MPIDirectionsService
import com.quadarix.core.MPDisplayRule
import com.quadarix.core.MPDistanceMatrixServiceInterface
import com.quadarix.core.MPFeatureType
import com.quadarix.core.MPIPositionPresenter
import com.quadarix.core.MPIProjection
import com.quadarix.core.MPIRouteRenderer
import com.quadarix.core.MPMapRendererConfig
import com.quadarix.core.MPPositionResultInterface
import com.quadarix.core.MPReadyListener
import com.quadarix.core.MPStopModel
import com.quadarix.core.MPViewMaker
import com.quadarix.core.models.IInfoWindowAdapter
import com.quadarix.core.models.IOnMapClickListener
import com.quadarix.core.models.MPCameraEvent
import com.quadarix.core.models.MPCameraEventListener
import com.quadarix.core.models.MPCameraPosition
import com.quadarix.core.models.MPICameraOperator
import com.quadarix.core.models.MPIMapProvider
import com.quadarix.core.models.MPITileOverlay
import com.quadarix.core.models.MPLatLng
import com.quadarix.core.models.MPLatLngBounds
import com.quadarix.core.models.MPMapStyle
import com.quadarix.core.models.MPOnFeatureClickListener
import com.quadarix.core.models.MPOnInfoWindowClickListener
import com.quadarix.core.models.MPOnMarkerClickListener
import com.quadarix.core.models.MPTileOverlayOptions
import com.quadarix.core.models.MPVisibleRegion
import com.quadarix.mapbox.MPPointAnnotation
import com.quadarix.mapbox.attributes.GeneralAttributes
import com.quadarix.mapbox.converters.toMPLatLng
import com.quadarix.mapbox.converters.toPoint
import java.util.UUID
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

internal const val TAG = "QuadaRixMapbox"

/**
 * The SDK's map provider on a Mapbox map: it loads the indoor style into the map view (or takes
 * the style the host loaded), draws the view models that MapControl hands it through MapRenderer,
 * moves the camera, reports clicks and camera events, and shows the info window, the route, the
 * user's position and the tile overlays.
 */
class MapProvider @JvmOverloads constructor(
    context: Context,
    @get:JvmName("mapView") val mapView: MapView,
    val showPoiLabels: Boolean? = null,
    val showRoadLabels: Boolean? = null,
    useLoadStyle: Boolean = true
) : MPIMapProvider {

    /**
     * Taken from the view at construction. The camera, projection and click paths all read it, and
     * they do nothing or return zeros while it is null.
     */
    var mapboxMap: MapboxMap? = mapView.mapboxMap
    /**
     * Public and null at first; setViewModels, clear and showInfoWindow all check it, and
     * destroyMap sets it back to null.
     */
    var renderer: MapRenderer? = null
    val mapRenderer: MapRenderer? get() = renderer
    @get:JvmName("style") @set:JvmName("style")
    var style: Style? = null
    internal var routeRenderer: RouteRenderer? = null
    internal val styleHelper = StyleHelper()
    val mainDispatcher: CoroutineDispatcher = Dispatchers.Main
    val ioDispatcher: CoroutineDispatcher = Dispatchers.IO
    /**
     * Both dispatcher and scope return the main dispatcher; neither is the render scope, which
     * runs on Dispatchers.Default.
     */
    val dispatcher: CoroutineDispatcher get() = mainDispatcher
    val scope: CoroutineDispatcher get() = mainDispatcher
    /**
     * destroyMap cancels every entry in both lists, then empties them.
     */
    val subscriptions = ArrayList<Cancelable>()
    val cancelables = ArrayList<Cancelable>()
    /** The zoom above which the basemap's buildings and labels give way to the indoor map. */
    var quadaRixTransitionLevel = 17.0
    /**
     * Starts with every feature type; setHiddenFeatures recomputes it as the complement of the
     * hidden list.
     */
    var enabledFeatureTypes: List<MPFeatureType> = MPFeatureType.values().toList()
    /**
     * Holds the selected location id and whether its info window should show; clear and
     * deselectLocation reset it to null.
     */
    var selectedLocation: Pair<String, Boolean>? = null
    /**
     * addRouteMarkers asserts these with !!, so they must be non-null whenever a start or end stop
     * is drawn.
     */
    var startMarkerId: String? = "routeStartMarker"
    var endMarkerId: String? = "routeEndMarker"
    var markerClickListener: MPOnMarkerClickListener? = null
    /**
     * As the setters below assign them, primary takes 3D model clicks, secondary takes extrusion
     * clicks and tertiary takes ground overlay clicks.
     */
    var primaryFeatureClickListener: MPOnFeatureClickListener? = null
    var secondaryFeatureClickListener: MPOnFeatureClickListener? = null
    var tertiaryFeatureClickListener: MPOnFeatureClickListener? = null

    /**
     * The same flag picks the style setup and the max zoom step in init.
     */
    private val maxZoom = if (useLoadStyle) 25f else 21f
    /**
     * The SupervisorJob keeps one failed render from cancelling later ones; destroyMap cancels the
     * whole scope.
     */
    private val renderScope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
    /**
     * Held for a whole setViewModels pass, so two model lists sent in quick succession are drawn
     * one after the other, never interleaved.
     */
    private val renderLock = Mutex()
    private val mainHandler = Handler(Looper.getMainLooper())
    private var hiddenFeatures: List<MPFeatureType> = emptyList()
    private var infoWindowAdapter: IInfoWindowAdapter? = null
    private var infoWindowClickListener: MPOnInfoWindowClickListener? = null
    private var infoWindowCloseListener: MPOnInfoWindowClickListener? = null
    /**
     * Holds the shown view and the marker it belongs to; it is null when no window is shown.
     */
    private var infoWindow: Pair<View, MPPointAnnotation>? = null
    private var mapStyle: MPMapStyle? = null
    /**
     * Only grows, so each overlay gets a fresh id, such as tileOverlay0 and then tileOverlay1,
     * even after removals.
     */
    private var tileOverlays = 0
    private val cameraOperator = CameraOperator()
    private val positionPresenter = PositionPresenter()
    private val directionsService = DirectionsService()

    init {
        // The style setup runs first, then the max zoom step and the empty sources; the route
        // renderer is created last.
        MapStyleSetup(useLoadStyle, this, context).setUp()
        if (useLoadStyle) ApplyMaxZoom25(this).applyMaxZoom() else ApplyMaxZoom21(this).applyMaxZoom()
        // Runs only if the renderer is already set at this point, and seeds each of the seven
        // SOURCE_IDS with an empty feature collection.
        renderer?.let { r ->
            SOURCE_IDS.forEach { UpdateSourceCoroutine(r, it, FeatureCollection.fromFeatures(emptyList())).run() }
        }
        routeRenderer = RouteRenderer(this)
    }

    /** Holds the loaded style and hands it to the calls that asked for it before it loaded. */
    internal inner class StyleHelper {
        /**
         * Holds the callbacks asked for before the style loaded, in the order they arrived.
         */
        private val waiting = ArrayList<(Style) -> Unit>()

        /**
         * setStyle does not assign the provider's style property. That property must be set before
         * this call; otherwise a getStyle that arrives after the drain is queued until the next
         * setStyle.
         */
        fun setStyle(style: Style) {
            // The queue is copied and emptied under the lock and the callbacks run outside it, so
            // a callback that asks for the style again cannot change the list being iterated.
            val callbacks = synchronized(waiting) { waiting.toList().also { waiting.clear() } }
            callbacks.forEach { it(style) }
        }

        fun getStyle(callback: (Style) -> Unit) {
            // The check and the enqueue share setStyle's lock, so, provided style is assigned
            // before setStyle, each callback is either run here or picked up by the drain. A
            // loaded style runs the callback at once on the caller's thread.
            val loaded = synchronized(waiting) { style ?: run { waiting.add(callback); null } }
            loaded?.let(callback)
        }
    }

    /**
     * Returns null until the style is loaded; getStyle(callback) below waits for it instead.
     */
    fun getStyle(): Style? = style

    fun getStyle(callback: (Style) -> Unit) = styleHelper.getStyle(callback)

    fun getMap(): MapboxMap? = mapboxMap

    fun getMapView(): MapView = mapView

    /**
     * Walks down the baseContext chain until it finds an Activity. An application context ends the
     * walk at a base that is not a wrapper, and the result is null.
     */
    fun getActivity(context: Context?): Activity? {
        var current = context
        while (current is ContextWrapper) {
            if (current is Activity) return current
            current = current.baseContext
        }
        return null
    }

    fun applyTransitionBasedOnZoom(cameraState: CameraState, style: Style) {
        TransitionUpdater(cameraState, this, style).update()
    }

    // Drawing

    override fun setViewModels(models: List<MPViewMaker>, config: MPMapRendererConfig, listener: MPReadyListener?) {
        // With no renderer, the call returns at once and the listener is never called.
        val r = renderer ?: return
        // Rendering runs on Dispatchers.Default under renderLock; once destroyMap has cancelled
        // renderScope, new launches do not run.
        renderScope.launch {
            renderLock.withLock {
                r.styleModelSync(emptySet(), models)
                // Wall and extrusion opacity are applied only when both are set; if only one is
                // set, the opacities are left unchanged here.
                if (config.wallOpacity != null && config.extrusionOpacity != null) WallExtrusionOpacityHandler(r, config)()
                r.renderViewModels(models, config, listener)
            }
        }
    }

    override fun clear() {
        // These two are reset right away on the calling thread; the view and style work below
        // happens on the main thread.
        selectedLocation = null
        renderer?.mCurrentFeatureCollection = null
        onMain {
            removeInfoWindow()
            routeRenderer?.clear()
            // Every source in SOURCE_IDS is emptied, including the route markers and the user
            // position; before the style loads, this waits and runs once it does.
            getStyle { style ->
                SOURCE_IDS.forEach { style.setStyleGeoJSONSourceData(it, it, GeoJSONSourceData.valueOf(emptyList())) }
            }
        }
    }

    override fun destroyMap(listener: MPReadyListener?) {
        subscriptions.forEach { it.cancel() }
        cancelables.forEach { it.cancel() }
        subscriptions.clear()
        cancelables.clear()
        // Cancels any pass still waiting for or holding renderLock; later setViewModels calls
        // launch into a cancelled scope and draw nothing.
        renderScope.cancel()
        onMain {
            removeInfoWindow()
            // The renderer is dropped on the main thread after the info window is gone, and the
            // listener is told last.
            renderer = null
            listener?.onResult()
        }
    }

    /** Hides the layers that draw the given feature types (the basemap's buildings follow the zoom transition). */
    override fun setHiddenFeatures(features: List<MPFeatureType>) {
        // Stored as a copy, so later changes to the caller's list do not change what is hidden.
        hiddenFeatures = features.toList()
        // For example, hiding WALLS_3D leaves every other type enabled, and the loop below sets
        // wallLayer to NONE.
        enabledFeatureTypes = MPFeatureType.values().filter { it !in hiddenFeatures }
        getStyle { style ->
            FEATURE_LAYERS.forEach { (type, layerIds) ->
                val visibility = if (type in hiddenFeatures) Visibility.NONE else Visibility.VISIBLE
                // Layers the style lacks are skipped, so hiding a type before its layers exist
                // does not touch those layers.
                layerIds.forEach { style.getLayer(it)?.visibility(visibility) }
            }
            // After the visibility change, the zoom transition is run again with the current
            // camera.
            mapboxMap?.let { applyTransitionBasedOnZoom(it.cameraState, style) }
        }
    }

    override fun getHiddenFeatures(): List<MPFeatureType> = hiddenFeatures

    override fun setMapStyle(mapStyle: MPMapStyle?) {
        this.mapStyle = mapStyle
    }

    override fun setPadding(start: Int, top: Int, end: Int, bottom: Int) {
        // EdgeInsets takes top, left, bottom and right, so start maps to left and end to right:
        // setPadding(10, 20, 30, 40) gives top 20, left 10, bottom 40, right 30.
        mapboxMap?.setCamera(
            CameraOptions.Builder().padding(EdgeInsets(top.toDouble(), start.toDouble(), bottom.toDouble(), end.toDouble())).build()
        )
    }

    override fun getMaxZoomLevel(): Float = maxZoom

    override fun getProviderName(): String = "mapbox"

    override fun getCameraOperator(): MPICameraOperator = cameraOperator

    override fun getPositionPresenter(): MPIPositionPresenter = positionPresenter

    override fun getRouteRenderer(): MPIRouteRenderer? = routeRenderer

    /** Directions and distances outside the venue graphs come from the Mapbox Directions and Matrix APIs. */
    override fun getDirectionsService(): MPIDirectionsService? = directionsService

    /**
     * One DirectionsService instance serves both the directions and the distance matrix.
     */
    override fun getDistanceMatrixService(): MPDistanceMatrixServiceInterface? = directionsService

    // Tile overlays

    override fun addTileOverlay(options: MPTileOverlayOptions): MPITileOverlay? {
        // Without a tile provider, nothing is added and null is returned.
        val provider = options.tileProvider ?: return null
        val id = "tileOverlay${tileOverlays++}"
        getStyle { style ->
            style.addSource(rasterSource(id) {
                // The provider's URL template and tile size go into a raster source whose id
                // equals the layer id.
                tiles(listOf(provider.tileUrlTemplate))
                tileSize(provider.tileSize.toLong())
            })
            // The layer is placed below the placeholder layer named by uuid; with fade-in it gets
            // a 300 ms raster fade, otherwise none.
            style.addLayer(
                RasterLayer(id, id).rasterFadeDuration(if (options.fadeIn) 300.0 else 0.0),
                LayerPosition(null, uuid.toString(), null)
            )
        }
        // The handle also works through getStyle, so calls made before the style loads wait for
        // it.
        return object : MPITileOverlay {
            override fun setVisible(visible: Boolean) = getStyle { style ->
                style.getLayerAs<RasterLayer>(id)?.visibility(if (visible) Visibility.VISIBLE else Visibility.NONE)
            }

            override fun clearTileCache() {}

            /**
             * The layer is removed before its source, since a style source still used by a layer
             * cannot be removed.
             */
            override fun remove() = getStyle { style ->
                style.removeStyleLayer(id)
                style.removeStyleSource(id)
            }
        }
    }

    // Listeners

    override fun setOnMapClickListener(listener: IOnMapClickListener?) {
        MapClickRegistrationCoroutine(listener, this).register()
    }

    override fun setOnMarkerClickListener(listener: MPOnMarkerClickListener?) {
        markerClickListener = listener
    }

    override fun setOnGroundoverlayClickListener(listener: MPOnFeatureClickListener?) {
        tertiaryFeatureClickListener = listener
    }

    override fun setOnExtrusionClickListener(listener: MPOnFeatureClickListener?) {
        secondaryFeatureClickListener = listener
    }

    override fun setOnModel3DClickListener(listener: MPOnFeatureClickListener?) {
        primaryFeatureClickListener = listener
    }

    override fun setOnInfoWindowClickListener(listener: MPOnInfoWindowClickListener?) {
        infoWindowClickListener = listener
    }

    override fun setOnInfoWindowCloseListener(listener: MPOnInfoWindowClickListener?) {
        infoWindowCloseListener = listener
    }

    override fun setOnCameraEventListener(listener: MPCameraEventListener?) {
        cameraEventListener(listener, this)
    }

    // Selection and info window

    override fun setInfoWindowAdapter(adapter: IInfoWindowAdapter?) {
        infoWindowAdapter = adapter
    }

    override fun selectLocation(locationId: String, showInfoWindow: Boolean) {
        // Stored before the main-thread work, so the selection is already set even if the window
        // is drawn later.
        selectedLocation = Pair(locationId, showInfoWindow)
        // When showInfoWindow is false, any shown window is removed; when it is true, the renderer
        // is asked to draw the selected location's window.
        onMain { if (showInfoWindow) renderer?.showSelectedLocationInfoWindow() else removeInfoWindow() }
    }

    override fun deselectLocation() {
        selectedLocation = null
        onMain { removeInfoWindow() }
    }

    /** Shows the info window adapter's view for the location [id] above its marker at [geometry]. */
    fun showInfoWindow(id: String, iconId: String, geometry: Geometry, placement: String) {
        // Returns without touching the current window when there is no adapter, the geometry is
        // not a point, or there is no map.
        val adapter = infoWindowAdapter ?: return
        val point = geometry as? Point ?: return
        val pixel = mapboxMap?.pixelForCoordinate(point) ?: return
        // The same location's window is only redrawn, not closed.
        infoWindow?.takeIf { it.second.id == id }?.let { mapView.removeView(it.first); infoWindow = null }
        // Closes the window of any other location, which also notifies the close listener; a
        // window for the same id was already dropped above, so no close event fires for it.
        removeInfoWindow()
        // The marker looks up its feature in the renderer's current collection, or in an empty one
        // when there is none.
        val marker = MPPointAnnotation(renderer?.mCurrentFeatureCollection ?: FeatureCollection.fromFeatures(emptyList()), id)
        // getInfoWindow is tried first, then getInfoContents; if both return null, nothing is
        // shown and the earlier window stays closed.
        val view = adapter.getInfoWindow(marker) ?: adapter.getInfoContents(marker) ?: return
        (view.parent as? ViewGroup)?.removeView(view)
        // The view was detached from any earlier parent just above, since a view can have only one
        // parent; a click on it reports this marker to the info window click listener.
        view.setOnClickListener { infoWindowClickListener?.onInfoWindowClick(marker) }
        // Measured with no constraints to learn its natural size for the placement below.
        view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
        // Above the icon, or above the point when the icon hangs below it.
        val iconHeight = style?.getStyleImage(iconId)?.height ?: 0
        // For example, a pixel at (500, 800), a 200 by 100 view and a 40 pixel high icon with
        // placement center give x 400 and y 800 - 20 - 100 = 680.
        val lift = if (placement == "top") 0 else iconHeight / 2
        view.x = (pixel.x - view.measuredWidth / 2.0).toFloat()
        view.y = (pixel.y - lift - view.measuredHeight).toFloat()
        // Its own size, so that the map around it still takes taps.
        mapView.addView(view, view.layoutParams ?: ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        infoWindow = Pair(view, marker)
    }

    fun removeInfoWindow() {
        val shown = infoWindow ?: return
        // Cleared before the close listener runs, so a listener that calls removeInfoWindow again
        // finds nothing to remove.
        infoWindow = null
        mapView.removeView(shown.first)
        infoWindowCloseListener?.onInfoWindowClick(shown.second)
    }

    // Route markers

    /** Draws the route's start, end and stop markers (each with its icon) into the route marker source; nulls remove them. */
    fun addRouteMarkers(start: MPStopModel?, end: MPStopModel?, stops: List<MPStopModel>?) {
        getStyle { style ->
            val features = ArrayList<Feature>()
            fun marker(id: String, stop: MPStopModel, legIndex: Int?) {
                // The icon is registered under the marker's id, the same id stored as its iconId
                // property.
                stop.icon?.let { style.addImage(id, it) }
                val properties = JsonObject()
                properties.addProperty(GeneralAttributes.LOCATIONID.attribute, id)
                properties.addProperty(GeneralAttributes.SELECTABLE.attribute, true)
                properties.addProperty("clickable", true)
                properties.addProperty("iconId", id)
                properties.addProperty("iconPlacement", "center")
                legIndex?.let { properties.addProperty("legIndex", it) }
                features.add(Feature.fromGeometry(stop.position.toPoint(), properties, id))
            }
            start?.let { marker(startMarkerId!!, it, null) }
            end?.let { marker(endMarkerId!!, it, null) }
            // Each stop's id comes from its leg index, for example stopId2, so two stops with the
            // same leg index share an id and an icon.
            stops?.forEach { marker("stopId${it.legIndex}", it, it.legIndex) }
            // The whole source is replaced, so markers from an earlier call that are not passed
            // again disappear.
            style.setStyleGeoJSONSourceData(ROUTE_MARKER_SOURCE, ROUTE_MARKER_SOURCE, GeoJSONSourceData.valueOf(features))
        }
    }

    private fun onMain(block: () -> Unit) {
        // On the main thread the block runs at once, before onMain returns; from any other thread
        // it runs later.
        if (Looper.myLooper() == Looper.getMainLooper()) block() else mainHandler.post(block)
    }

    private inner class CameraOperator : MPICameraOperator {
        override fun getCameraPosition(): MPCameraPosition {
            // Without a map, the position is (0, 0) with zoom, tilt and bearing all 0.
            val state = mapboxMap?.cameraState ?: return MPCameraPosition(MPLatLng(0.0, 0.0), 0f, 0f, 0f)
            return MPCameraPosition(state.center.toMPLatLng(), state.zoom.toFloat(), state.pitch.toFloat(), state.bearing.toFloat())
        }

        /**
         * A new projection is made on each call; it keeps the current map reference and reads the
         * camera each time it is asked.
         */
        override fun getProjection(): MPIProjection = Projection(mapboxMap)

        override fun getMapViewWidth() = mapView.width

        override fun getMapViewHeight() = mapView.height

        override fun moveCamera(position: MPCameraPosition) {
            mapboxMap?.setCamera(options(position))
        }

        /**
         * The camera is set in fit's callback, once Mapbox has computed options for the bounds.
         */
        override fun moveCamera(bounds: MPLatLngBounds, padding: Int) = fit(bounds, padding) { mapboxMap?.setCamera(it) }

        override fun moveCamera(target: MPLatLng) {
            mapboxMap?.setCamera(CameraOptions.Builder().center(target.toPoint()).build())
        }

        override fun animateCamera(position: MPCameraPosition, listener: MPCameraEventListener?) =
            ease(options(position), null, listener)

        override fun animateCamera(position: MPCameraPosition, durationMs: Int, listener: MPCameraEventListener?) =
            ease(options(position), durationMs, listener)

        override fun animateCamera(bounds: MPLatLngBounds, padding: Int) = animateCamera(bounds, padding, null)

        override fun animateCamera(bounds: MPLatLngBounds, padding: Int, listener: MPCameraEventListener?) =
            fit(bounds, padding) { ease(it, null, listener) }

        override fun animateCamera(bounds: MPLatLngBounds, durationMs: Int, padding: Int, listener: MPCameraEventListener?) =
            fit(bounds, padding) { ease(it, durationMs, listener) }

        override fun animateCamera(target: MPLatLng) = animateCamera(target, null)

        override fun animateCamera(target: MPLatLng, listener: MPCameraEventListener?) =
            ease(CameraOptions.Builder().center(target.toPoint()).build(), null, listener)

        override fun animateCamera(target: MPLatLng, durationMs: Int, listener: MPCameraEventListener?) =
            ease(CameraOptions.Builder().center(target.toPoint()).build(), durationMs, listener)

        /**
         * The SDK's tilt becomes Mapbox's pitch; target, zoom and bearing map directly.
         */
        private fun options(position: MPCameraPosition) = CameraOptions.Builder()
            .center(position.target.toPoint())
            .zoom(position.zoom.toDouble())
            .pitch(position.tilt.toDouble())
            .bearing(position.bearing.toDouble())
            .build()

        private fun fit(bounds: MPLatLngBounds, padding: Int, then: (CameraOptions) -> Unit) {
            val p = padding.toDouble()
            // Fits the two corners of the bounds with equal padding on all sides; without a map,
            // then is never called.
            mapboxMap?.cameraForCoordinates(
                listOf(bounds.southwest.toPoint(), bounds.northeast.toPoint()),
                CameraOptions.Builder().build(),
                EdgeInsets(p, p, p, p),
                null,
                null,
                then
            )
        }

        private fun ease(options: CameraOptions, durationMs: Int?, listener: MPCameraEventListener?) {
            val map = mapboxMap ?: return
            // A null duration leaves the animation options null, so the easing uses Mapbox's own
            // default.
            val animation = durationMs?.let { MapAnimationOptions.Builder().duration(it.toLong()).build() }
            map.easeTo(options, animation, listener?.let {
                object : AnimatorListenerAdapter() {
                    /**
                     * An Android animator also calls onAnimationEnd after a cancel, so FINISHED is
                     * reported for an interrupted animation too; no other event is sent from here.
                     */
                    override fun onAnimationEnd(animation: Animator) = it.onCameraEvent(MPCameraEvent.FINISHED)
                }
            })
        }
    }

    /** The map's projection at the time it is asked for. */
    private inner class Projection(private val map: MapboxMap?) : MPIProjection {
        override fun getVisibleRegion(): MPVisibleRegion {
            val w = mapView.width.toDouble()
            val h = mapView.height.toDouble()
            // The four corners of the view are projected; with a null map all four are dropped and
            // the builder gets no points.
            val corners = listOf(ScreenCoordinate(0.0, 0.0), ScreenCoordinate(w, 0.0), ScreenCoordinate(0.0, h), ScreenCoordinate(w, h))
                .mapNotNull { map?.coordinateForPixel(it) }
            val builder = MPLatLngBounds.builder()
            corners.forEach { builder.include(it.toMPLatLng()) }
            return MPVisibleRegion(builder.build())
        }

        override fun toScreenLocation(latLng: MPLatLng): android.graphics.Point {
            // A null map gives the screen point (0, 0).
            val pixel = map?.pixelForCoordinate(latLng.toPoint()) ?: ScreenCoordinate(0.0, 0.0)
            return android.graphics.Point(pixel.x.toInt(), pixel.y.toInt())
        }

        override fun fromScreenLocation(point: android.graphics.Point): MPLatLng? =
            map?.coordinateForPixel(ScreenCoordinate(point.x.toDouble(), point.y.toDouble()))?.toMPLatLng()

        override fun getZoom(): Float = map?.cameraState?.zoom?.toFloat() ?: 0f
    }

    /**
     * Draws the user's position while it is shown (`moving`, as MapControl.showUserPosition sets
     * it): its dot (its bearing kept as a feature property) and its accuracy circle; a null result redraws the last.
     */
    private inner class PositionPresenter : MPIPositionPresenter {
        private var rule: MPDisplayRule? = null
        private var last: MPPositionResultInterface? = null

        override fun update(result: MPPositionResultInterface?, moving: Boolean, alpha: Float) {
            if (result != null) last = result
            // When moving is false the position is hidden, even if a result was given; that result
            // is still kept as last for the next call.
            val shown = if (moving) last else null
            val point = shown?.point
            getStyle { style ->
                if (!style.hasStyleImage(POSITION_ICON)) style.addImage(POSITION_ICON, dot())
                val center = ArrayList<Feature>()
                val circle = ArrayList<Feature>()
                if (point != null) {
                    val properties = JsonObject()
                    properties.addProperty("bearing", shown.bearing)
                    properties.addProperty("opacity", alpha)
                    center.add(Feature.fromGeometry(point.toPoint(), properties))
                    val accuracy = JsonObject()
                    accuracy.addProperty("circleRadius", shown.accuracy)
                    // The accuracy feature sits at the same point and carries the result's
                    // accuracy as its circleRadius property.
                    circle.add(Feature.fromGeometry(point.toPoint(), accuracy))
                }
                // Empty lists clear both sources, which is how a hidden position disappears from
                // the map.
                style.setStyleGeoJSONSourceData(POSITION_SOURCE, POSITION_SOURCE, GeoJSONSourceData.valueOf(center))
                style.setStyleGeoJSONSourceData(ACCURACY_SOURCE, ACCURACY_SOURCE, GeoJSONSourceData.valueOf(circle))
            }
        }

        override fun updateDisplayRule(rule: MPDisplayRule?) {
            this.rule = rule
        }

        private fun dot(): Bitmap {
            // A 24 pixel square bitmap with a radius 10 circle at its centre, which leaves a 2
            // pixel margin for the anti-aliased edge.
            val bitmap = Bitmap.createBitmap(24, 24, Bitmap.Config.ARGB_8888)
            Canvas(bitmap).drawCircle(12f, 12f, 10f, Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.rgb(33, 150, 243) })
            return bitmap
        }
    }

    /**
     * The uuid is generated once per process, so every MapProvider places its overlays under the
     * same layer id.
     */
    companion object {
        /** The id of the style's placeholder layer, under which the tile overlays go. */
        @JvmField
        val uuid: UUID = UUID.randomUUID()
        /**
         * These ids are shared by the route markers, the position dot and the accuracy circle;
         * clear empties them together with the renderer's sources.
         */
        private const val ROUTE_MARKER_SOURCE = "MIRouteMarkerSource"
        private const val POSITION_SOURCE = "CIRCLE_CENTER_SOURCE_ID"
        private const val ACCURACY_SOURCE = "CIRCLE_FILL_SOURCE_ID"
        private const val POSITION_ICON = "CIRCLE_CENTER_ICON_ID"

        /** The renderer's layers that draw each feature type. */
        private val FEATURE_LAYERS = mapOf(
            MPFeatureType.MODEL_2D to listOf("model2DLayer", "elevatedModel2DLayer"),
            MPFeatureType.WALLS_2D to listOf("floorplanFillLayer", "floorplanLineLayer"),
            MPFeatureType.MODEL_3D to listOf("model3DLayer"),
            MPFeatureType.WALLS_3D to listOf("wallLayer"),
            MPFeatureType.EXTRUSION_3D to listOf("extrusionLayer")
        )

        /** The GeoJSON sources that the renderer's layers draw. */
        private val SOURCE_IDS = listOf(
            "MIGeoJsonSource", "wallSource", "extrusionSource", "floorplanSource",
            ROUTE_MARKER_SOURCE, POSITION_SOURCE, ACCURACY_SOURCE
        )
    }
}
