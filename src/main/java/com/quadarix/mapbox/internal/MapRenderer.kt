/*
 * Keeps a Mapbox style in step with a list of MPViewMaker view models. At construction a fixed
 * stack of layers is added in LayerStackSetup's order, and each renderViewModels call turns the
 * view models into GeoJSON features and writes them to the sources those layers read. Wall,
 * extrusion and floor plan features each go to their own source, which is rewritten in full only
 * when an XOR fingerprint of per-model strings changes. Marker, 2D model and area features go to
 * MIGeoJsonSource, where after the first write only the difference from mCurrentFeatureCollection
 * is removed and added. Before that diff, style images and 3D model ids no longer used are dropped
 * and new images are registered; registeredImageIds is guarded by lock because the style's
 * remove-unused callback also edits it. Layers find their data only through feature property keys,
 * so the keys the feature builders write and the keys the layer expressions read must stay
 * identical.
 */
package com.quadarix.mapbox.internal

import android.content.res.Resources
import android.graphics.Bitmap
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.mapbox.bindgen.DataRef
import com.mapbox.geojson.Feature
import com.mapbox.geojson.FeatureCollection
import com.mapbox.geojson.Geometry
import com.mapbox.geojson.MultiPolygon
import com.mapbox.geojson.Point
import com.mapbox.geojson.Polygon
import com.mapbox.maps.GeoJSONSourceData
import com.mapbox.maps.Image
import com.mapbox.maps.ImageContent
import com.mapbox.maps.ImageStretches
import com.mapbox.maps.LayerPosition
import com.mapbox.maps.MapboxMap
import com.mapbox.maps.SourceDataLoaded
import com.mapbox.maps.Style
import com.mapbox.maps.StyleImageRemoveUnused
import com.mapbox.maps.extension.style.expressions.dsl.generated.all
import com.mapbox.maps.extension.style.expressions.dsl.generated.any
import com.mapbox.maps.extension.style.expressions.dsl.generated.coalesce
import com.mapbox.maps.extension.style.expressions.dsl.generated.get
import com.mapbox.maps.extension.style.expressions.dsl.generated.image
import com.mapbox.maps.extension.style.expressions.dsl.generated.interpolate
import com.mapbox.maps.extension.style.expressions.dsl.generated.literal
import com.mapbox.maps.extension.style.expressions.generated.Expression
import com.mapbox.maps.extension.style.layers.Layer
import com.mapbox.maps.extension.style.layers.addLayer
import com.mapbox.maps.extension.style.layers.getLayer
import com.mapbox.maps.extension.style.layers.generated.CircleLayer
import com.mapbox.maps.extension.style.layers.generated.ClipLayer
import com.mapbox.maps.extension.style.layers.generated.FillExtrusionLayer
import com.mapbox.maps.extension.style.layers.generated.FillLayer
import com.mapbox.maps.extension.style.layers.generated.LineLayer
import com.mapbox.maps.extension.style.layers.generated.ModelLayer
import com.mapbox.maps.extension.style.layers.properties.generated.CirclePitchAlignment
import com.mapbox.maps.extension.style.layers.properties.generated.CirclePitchScale
import com.mapbox.maps.extension.style.layers.properties.generated.ClipLayerTypes
import com.mapbox.maps.extension.style.layers.properties.generated.IconPitchAlignment
import com.mapbox.maps.extension.style.layers.properties.generated.IconRotationAlignment
import com.mapbox.maps.extension.style.layers.properties.generated.IconTextFit
import com.mapbox.maps.extension.style.layers.properties.generated.LineCap
import com.mapbox.maps.extension.style.layers.properties.generated.LineJoin
import com.mapbox.maps.extension.style.layers.properties.generated.ModelType
import com.mapbox.maps.extension.style.layers.properties.generated.SymbolPlacement
import com.mapbox.maps.extension.style.layers.properties.generated.SymbolZOrder
import com.mapbox.maps.extension.style.layers.properties.generated.TextAnchor
import com.mapbox.maps.extension.style.layers.properties.generated.TextJustify
import com.mapbox.maps.extension.style.layers.properties.generated.TextPitchAlignment
import com.mapbox.maps.extension.style.layers.properties.generated.TextRotationAlignment
import com.quadarix.core.MPCollisionHandling
import com.quadarix.core.MPDebugLog
import com.quadarix.core.MPLabelType
import com.quadarix.core.MPMapRendererConfig
import com.quadarix.core.MPMultiPolygonGeometry
import com.quadarix.core.MPPolygonGeometry
import com.quadarix.core.MPReadyListener
import com.quadarix.core.MPViewMaker
import com.quadarix.core.QuadaRix
import com.quadarix.mapbox.attributes.GeneralAttributes
import com.quadarix.mapbox.converters.toPoint
import com.mapbox.turf.TurfMeasurement
import java.nio.ByteBuffer
import kotlin.math.acos
import kotlin.math.asin
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.hypot
import kotlin.math.pow
import kotlin.math.sin
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import style.symbol.SymbolLayerDsl

/**
 * mMap supplies the event subscriptions made in init, and mProvider supplies the style, the
 * selected location and the info window. Every style write inside a suspend method switches to
 * mainDispatcher, which defaults to Dispatchers.Main.
 */
class MapRenderer(
    private val mMap: MapboxMap,
    val mProvider: MapProvider,
    private val mainDispatcher: CoroutineDispatcher = Dispatchers.Main
) {
    /**
     * Features last written to MIGeoJsonSource, kept to diff the next render and to find the
     * selected feature for the info window. It stays null until the first render, and that null
     * makes the first render write the whole collection.
     */
    internal var mCurrentFeatureCollection: FeatureCollection? = null
    /**
     * Configuration passed to the latest renderViewModels call.
     */
    private var rendererConfig: MPMapRendererConfig? = null
    /**
     * XOR fingerprint of the wall data last written to wallSource. Null means nothing has been
     * written yet, so the first render always writes.
     */
    private var wallHash: Int? = null
    /**
     * Same role as wallHash, for extrusionSource.
     */
    private var extrusionHash: Int? = null
    /**
     * Same role as wallHash, for floorplanSource.
     */
    private var floorPlanHash: Int? = null
    /**
     * Image ids this renderer has added to the style, or has reserved just before adding. The set
     * is read and changed only while holding lock, since updateIcons and onStyleImageRemoveUnused
     * both edit it.
     */
    private val registeredImageIds = HashSet<String>()
    /**
     * Monitor for every access to registeredImageIds.
     */
    private val lock = Any()
    /**
     * 3D model ids used by the previous updateModels call. A style model whose id drops out of the
     * next list is removed from the style.
     */
    internal val model3DIds = HashSet<String>()

    /**
     * Fills the polygons built by areaFeature, picked by ISPOLYGON being true, with color, opacity
     * and sortKey read from each feature's own properties. Features from model2DFeature carry no
     * ISPOLYGON key, so they never reach this layer.
     */
    private fun addAreaFillLayer(style: Style, above: String?): FillLayer {
        // The id areaFillLayer is also the id the area line layer is stacked above in
        // LayerStackSetup, so renaming it needs the matching change there.
        val layer = FillLayer("areaFillLayer", "MIGeoJsonSource")
        layer.filter(all { eq { get { literal(GeneralAttributes.ISPOLYGON.attribute) }; literal(true) } })
        layer.fillColor(get { literal("fillColor") })
        layer.fillOpacity(get { literal("fillOpacity") })
        layer.slot("middle")
        layer.fillSortKey(get { literal("sortKey") })
        this.safeAddLayerAbove(style, layer, above)
        return layer
    }

    /**
     * Extrudes the wallSource polygons whose type property is wall, as wallFeature writes it.
     * Height and color come from the feature's height and color properties.
     */
    fun createWallLayer(style: Style, above: String?): FillExtrusionLayer {
        val layer = FillExtrusionLayer("wallLayer", "wallSource")
        layer.filter(Expression.eq(get("type"), literal("wall")))
        layer.fillExtrusionColor(get { literal("color") })
        layer.fillExtrusionHeight(get { literal("height") })
        layer.slot("middle")
        this.safeAddLayerAbove(style, layer, above)
        return layer
    }

    /**
     * Works like the wall layer, but for extrusionSource, matching the type extrusion that
     * extrusionFeature writes.
     */
    fun createExtrusionLayer(style: Style, above: String?): FillExtrusionLayer {
        val layer = FillExtrusionLayer("extrusionLayer", "extrusionSource")
        layer.filter(Expression.eq(get("type"), literal("extrusion")))
        layer.fillExtrusionColor(get { literal("color") })
        layer.fillExtrusionHeight(get { literal("height") })
        layer.slot("middle")
        this.safeAddLayerAbove(style, layer, above)
        return layer
    }

    /**
     * Draws 2D model images on the map plane for 2D model features whose elevated2DModel is false.
     * createElevatedModelLayer takes the features with the flag set to true, so each 2D model
     * feature goes to one of the two layers.
     */
    fun createModel2DLayer(style: Style, above: String?): SymbolLayerDsl {
        val layer = SymbolLayerDsl("model2DLayer", "MIGeoJsonSource")
        layer.setFilter(all {
            eq { get { literal(GeneralAttributes.IS2DFEATURE.attribute) }; literal(true) }
            eq { get { literal("elevated2DModel") }; literal(false) }
        })
        layer.setSymbolZElevate(false)
        // The image id must name a style image; updateIcons registers the model2DImageId bitmaps.
        layer.setIconImage(Expression.image { get { literal("model2DImageId") } })
        layer.setIconOptional(false)
        // Ignoring placement and allowing overlap mean these images neither hide other symbols nor
        // get hidden by them on collision.
        layer.setIconIgnorePlacement(true)
        layer.setSymbolSortKey(get { literal("sortKey") })
        layer.setIconAllowOverlap(true)
        layer.setIconRotate(get { literal("model2DBearing") })
        layer.setIconRotationAlignment(IconRotationAlignment.MAP)
        // Icon size follows zoom along an exponential curve of base 2, with the feature's
        // model2DScale as the value at zoom 22.
        layer.setIconSize(interpolate {
            exponential { literal(2.0) }
            zoom()
            stop { literal(22.0); get { literal("model2DScale") } }
        })
        layer.setIconOpacity(1.0)
        layer.setIconPitchAlignment(IconPitchAlignment.MAP)
        layer.setSlot("middle")
        this.safeAddLayerAbove(style, layer, above)
        return layer
    }

    /**
     * Uses the same settings as the ground-level 2D model layer, but takes features with
     * elevated2DModel set to true and turns symbol z-elevate on.
     */
    fun createElevatedModelLayer(style: Style, above: String?): SymbolLayerDsl {
        val layer = SymbolLayerDsl("elevatedModel2DLayer", "MIGeoJsonSource")
        layer.setFilter(all {
            eq { get { literal(GeneralAttributes.IS2DFEATURE.attribute) }; literal(true) }
            eq { get { literal("elevated2DModel") }; literal(true) }
        })
        layer.setSymbolZElevate(true)
        layer.setIconImage(Expression.image { get { literal("model2DImageId") } })
        layer.setIconOptional(false)
        layer.setIconIgnorePlacement(true)
        layer.setSymbolSortKey(get { literal("sortKey") })
        layer.setIconAllowOverlap(true)
        layer.setIconRotate(get { literal("model2DBearing") })
        layer.setIconRotationAlignment(IconRotationAlignment.MAP)
        layer.setIconSize(interpolate {
            exponential { literal(2.0) }
            zoom()
            stop { literal(22.0); get { literal("model2DScale") } }
        })
        layer.setIconOpacity(1.0)
        layer.setIconPitchAlignment(IconPitchAlignment.MAP)
        layer.setSlot("middle")
        this.safeAddLayerAbove(style, layer, above)
        return layer
    }

    /**
     * Places 3D models for marker features that carry IS3DFEATURE. Rotation and scale read the
     * float arrays that markerFeature writes.
     */
    fun createModel3DLayer(style: Style, above: String?): ModelLayer {
        val layer = ModelLayer("model3DLayer", "MIGeoJsonSource")
        layer.filter(any { eq { get { literal(GeneralAttributes.IS3DFEATURE.attribute) }; literal(true) } })
        // model3DId must match an id registered as a style model; updateModels removes ids that
        // fall out of use.
        layer.modelId(get { literal("model3DId") })
        layer.modelRotation(get { literal("model3DRotation") })
        layer.modelScale(get { literal("model3DScale") })
        layer.modelType(ModelType.COMMON_3D)
        layer.slot("middle")
        this.safeAddLayerAbove(style, layer, above)
        return layer
    }

    /**
     * Shows the icon CIRCLE_CENTER_ICON_ID at the points of the CIRCLE_CENTER_SOURCE_ID source,
     * which this class does not write. The layer sits in the top slot and is aligned to the map.
     */
    fun createPositioningPoiLayer(style: Style, above: String?): SymbolLayerDsl {
        val layer = SymbolLayerDsl("PositioningPoiLayer", "CIRCLE_CENTER_SOURCE_ID")
        layer.setIconRotationAlignment(IconRotationAlignment.MAP)
        layer.setIconImage("CIRCLE_CENTER_ICON_ID")
        layer.setSlot("top")
        this.safeAddLayerAbove(style, layer, above)
        return layer
    }

    /**
     * Draws circles from CIRCLE_FILL_SOURCE_ID, which this class also does not write. The radius
     * comes from each feature's circleRadius at zoom 22 through a base-2 exponential zoom curve,
     * and the pitch settings keep each circle flat on the map.
     */
    fun createPositioningCircleLayer(style: Style, above: String?): CircleLayer {
        val layer = CircleLayer("PositioningCircleLayer", "CIRCLE_FILL_SOURCE_ID")
        layer.circleRadius(interpolate {
            exponential { literal(2.0) }
            zoom()
            stop { literal(22.0); get { literal("circleRadius") } }
        })
        layer.circlePitchAlignment(CirclePitchAlignment.MAP)
        layer.circlePitchScale(CirclePitchScale.MAP)
        layer.circleOpacity(1.0)
        layer.slot("top")
        this.safeAddLayerAbove(style, layer, above)
        return layer
    }

    /**
     * Shows icon-and-label symbols for marker features whose hasCollision is true. The collision
     * flags are not set here; applyOverlap sets them from the renderer config on each render.
     */
    fun createPoiLayer(style: Style, above: String?): SymbolLayerDsl {
        val layer = SymbolLayerDsl("poiLayer", "MIGeoJsonSource")
        layer.setFilter(all {
            eq { get { literal(GeneralAttributes.ISFEATURE.attribute) }; literal(true) }
            eq { get { literal("hasCollision") }; literal(true) }
        })
        layer.setIconImage(Expression.image { get { literal("iconId") } })
        layer.setIconOpacity(get { literal("iconOpacity") })
        layer.setIconAnchor(get { literal("iconPlacement") })
        // coalesce falls back to an empty string, so a marker with no label still shows its icon.
        layer.setTextField(coalesce { get { literal("formattedLabel") }; literal("") })
        layer.setTextSize(get { literal("labelSize") })
        layer.setTextFont(listOf("Open Sans Bold", "Arial Unicode MS Regular"))
        layer.setTextLetterSpacing(-0.01)
        layer.setTextHaloBlur(get { literal("labelHaloBlur") })
        layer.setTextHaloWidth(get { literal("labelHaloWidth") })
        layer.setTextHaloColor(get { literal("labelHaloColor") })
        layer.setTextColor(get { literal("labelColor") })
        layer.setTextOpacity(get { literal("labelOpacity") })
        layer.setSymbolSortKey(get { literal("sortKey") })
        // Label width defaults to 10 ems when a feature has no labelMaxWidth.
        layer.setTextMaxWidth(coalesce { get { literal("labelMaxWidth") }; literal(10.0) })
        layer.setTextAnchor(get { literal("labelAnchor") })
        // The key labelOffSet, spelled exactly this way, is the one markerFeature writes.
        layer.setTextOffset(get { literal("labelOffSet") })
        layer.setSlot("middle")
        layer.setSymbolZElevate(true)
        this.safeAddLayerAbove(style, layer, above)
        return layer
    }

    /**
     * Graphic labels for features that have a labelGraphicId and hasCollision false.
     * IconTextFit.BOTH stretches the graphic image around the text, and both icon and text may
     * overlap other symbols.
     */
    fun createGraphicLabelNoCollisionLayer(style: Style, above: String?): SymbolLayerDsl {
        val layer = SymbolLayerDsl("graphicLabelNoCollisionLayer", "MIGeoJsonSource")
        layer.setFilter(all {
            has { literal("labelGraphicId") }
            eq { get { literal("hasCollision") }; literal(false) }
        })
        layer.setIconImage(image { get { literal("labelGraphicId") } })
        layer.setTextField(get { literal("formattedLabel") })
        layer.setTextSize(get { literal("labelSize") })
        layer.setTextMaxWidth(coalesce { get { literal("labelMaxWidth") }; literal(10.0) })
        layer.setTextHaloBlur(get { literal("labelHaloBlur") })
        layer.setTextHaloWidth(get { literal("labelHaloWidth") })
        layer.setTextHaloColor(get { literal("labelHaloColor") })
        layer.setTextColor(get { literal("labelColor") })
        layer.setTextOpacity(get { literal("labelOpacity") })
        layer.setTextAnchor(TextAnchor.CENTER)
        layer.setTextFont(listOf("Open Sans Bold", "Arial Unicode MS Regular"))
        layer.setTextLetterSpacing(-0.01)
        layer.setSymbolPlacement(SymbolPlacement.POINT)
        layer.setIconTextFit(IconTextFit.BOTH)
        layer.setIconAllowOverlap(true)
        layer.setTextAllowOverlap(true)
        layer.setIconOptional(false)
        layer.setTextOptional(false)
        layer.setIconIgnorePlacement(false)
        layer.setTextIgnorePlacement(false)
        layer.setTextIgnorePlacement()
        layer.setSymbolZOrder(SymbolZOrder.SOURCE)
        layer.setSymbolSortKey(get { literal("sortKey") })
        layer.setSlot("top")
        layer.setSymbolZElevate(true)
        this.safeAddLayerAbove(style, layer, above)
        return layer
    }

    /**
     * Same as the POI layer, but for hasCollision false. Icon and text are always allowed to
     * overlap and neither is optional, so these markers are never dropped on collision.
     */
    fun createPoiNoCollisionLayer(style: Style, above: String?): SymbolLayerDsl {
        val layer = SymbolLayerDsl("poiNoCollisionLayer", "MIGeoJsonSource")
        layer.setFilter(all {
            eq { get { literal(GeneralAttributes.ISFEATURE.attribute) }; literal(true) }
            eq { get { literal("hasCollision") }; literal(false) }
        })
        layer.setIconImage(Expression.image { get { literal("iconId") } })
        layer.setIconOpacity(get { literal("iconOpacity") })
        layer.setIconAnchor(get { literal("iconPlacement") })
        layer.setTextField(coalesce { get { literal("formattedLabel") }; literal("") })
        layer.setTextSize(get { literal("labelSize") })
        layer.setTextFont(listOf("Open Sans Bold", "Arial Unicode MS Regular"))
        layer.setTextLetterSpacing(-0.01)
        layer.setTextHaloBlur(get { literal("labelHaloBlur") })
        layer.setTextHaloWidth(get { literal("labelHaloWidth") })
        layer.setTextHaloColor(get { literal("labelHaloColor") })
        layer.setTextColor(get { literal("labelColor") })
        layer.setTextOpacity(get { literal("labelOpacity") })
        layer.setSymbolSortKey(get { literal("sortKey") })
        layer.setTextMaxWidth(coalesce { get { literal("labelMaxWidth") }; literal(10.0) })
        layer.setTextAnchor(get { literal("labelAnchor") })
        layer.setTextOffset(get { literal("labelOffSet") })
        layer.setIconAllowOverlap(true)
        layer.setTextAllowOverlap(true)
        layer.setIconOptional(false)
        layer.setTextOptional(false)
        layer.setSlot("middle")
        layer.setSymbolZElevate(true)
        this.safeAddLayerAbove(style, layer, above)
        return layer
    }

    /**
     * Graphic labels for features with hasCollision true, with overlap flags left to applyOverlap.
     * SymbolZOrder.SOURCE together with sortKey orders the symbols by that key instead of by
     * screen position.
     */
    fun createGraphicLabelLayer(style: Style, above: String?): SymbolLayerDsl {
        val layer = SymbolLayerDsl("graphicLabelLayer", "MIGeoJsonSource")
        layer.setFilter(all {
            has { literal("labelGraphicId") }
            eq { get { literal("hasCollision") }; literal(true) }
        })
        layer.setIconImage(image { get { literal("labelGraphicId") } })
        layer.setTextField(get { literal("formattedLabel") })
        layer.setTextSize(get { literal("labelSize") })
        layer.setTextMaxWidth(coalesce { get { literal("labelMaxWidth") }; literal(10.0) })
        layer.setTextHaloBlur(get { literal("labelHaloBlur") })
        layer.setTextHaloWidth(get { literal("labelHaloWidth") })
        layer.setTextHaloColor(get { literal("labelHaloColor") })
        layer.setTextColor(get { literal("labelColor") })
        layer.setTextOpacity(get { literal("labelOpacity") })
        layer.setTextAnchor(TextAnchor.CENTER)
        layer.setTextFont(listOf("Open Sans Bold", "Arial Unicode MS Regular"))
        layer.setTextLetterSpacing(-0.01)
        layer.setSymbolPlacement(SymbolPlacement.POINT)
        layer.setIconTextFit(IconTextFit.BOTH)
        layer.setSymbolZOrder(SymbolZOrder.SOURCE)
        layer.setSymbolSortKey(get { literal("sortKey") })
        layer.setSlot("top")
        layer.setSymbolZElevate(true)
        this.safeAddLayerAbove(style, layer, above)
        return layer
    }

    /**
     * Route marker icons and labels from MIRouteMarkerSource, which this class does not write. The
     * text style is fixed here rather than read from feature properties, and the very large max
     * width keeps labels from wrapping.
     */
    fun createRouteMarkerLayer(style: Style, above: String?): SymbolLayerDsl {
        val layer = SymbolLayerDsl("routeMarkerLayer", "MIRouteMarkerSource")
        layer.setIconImage(Expression.image { get { literal("iconId") } })
        layer.setIconOptional(false)
        layer.setIconAnchor(get { literal("iconPlacement") })
        layer.setIconAllowOverlap(true)
        layer.setTextAnchor(TextAnchor.TOP)
        layer.setTextField(get { literal("formattedLabel") })
        layer.setTextJustify(TextJustify.CENTER)
        layer.setTextMaxWidth(9.999999999E9)
        layer.setTextFont(listOf("Open Sans Bold", "Arial Unicode MS Regular"))
        layer.setTextLetterSpacing(-0.01)
        layer.setTextSize(16.0)
        layer.setTextColor("#1F2937")
        layer.setTextHaloColor("#FFFFFF")
        layer.setTextHaloWidth(2.0)
        layer.setTextHaloBlur(0.0)
        layer.setSlot("middle")
        this.safeAddLayerAbove(style, layer, above)
        return layer
    }

    /**
     * Text lying flat on the map for features whose labelType is flat. Rotation comes from
     * labelBearing, forced to a number, and size follows zoom with labelSize as the value at zoom
     * 22.
     */
    fun createFlatLabelLayer(style: Style, above: String?): SymbolLayerDsl {
        val layer = SymbolLayerDsl("flatLabelLayer", "MIGeoJsonSource")
        layer.setFilter(any { eq { get { literal("labelType") }; literal("flat") } })
        layer.setTextAllowOverlap(true)
        layer.setTextFont(listOf("Open Sans Bold", "Arial Unicode MS Regular"))
        layer.setTextLetterSpacing(-0.01)
        layer.setTextField(get { literal("formattedLabel") })
        layer.setTextMaxWidth(coalesce { get { literal("labelMaxWidth") }; literal(10.0) })
        layer.setTextAnchor(TextAnchor.CENTER)
        layer.setTextJustify(TextJustify.CENTER)
        layer.setTextHaloBlur(get { literal("labelHaloBlur") })
        layer.setTextHaloWidth(get { literal("labelHaloWidth") })
        layer.setTextHaloColor(get { literal("labelHaloColor") })
        layer.setTextColor(get { literal("labelColor") })
        layer.setTextOpacity(get { literal("labelOpacity") })
        layer.setSymbolSortKey(get { literal("sortKey") })
        layer.setTextSize(interpolate {
            exponential { literal(2.0) }
            zoom()
            stop { literal(22.0); get { literal("labelSize") } }
        })
        layer.setTextPitchAlignment(TextPitchAlignment.MAP)
        layer.setTextRotationAlignment(TextRotationAlignment.MAP)
        layer.setSymbolPlacement(SymbolPlacement.POINT)
        layer.setTextRotate(Expression.number { get { literal("labelBearing") } })
        layer.setSlot("middle")
        this.safeAddLayerAbove(style, layer, above)
        return layer
    }

    /**
     * Polygons marked both ISPOLYGON and ISCLIPLAYER clip the map's 3D models inside them.
     * areaFeature writes ISCLIPLAYER from isClipMapModels.
     */
    fun createClipLayer(style: Style, above: String?): ClipLayer {
        val layer = ClipLayer("clipLayer", "MIGeoJsonSource")
        layer.filter(all {
            eq { get { literal(GeneralAttributes.ISPOLYGON.attribute) }; literal(true) }
            eq { get { literal(GeneralAttributes.ISCLIPLAYER.attribute) }; literal(true) }
        })
        layer.slot("top")
        // Only model rendering is clipped, and only within the basemap scope.
        layer.clipLayerTypes(listOf(ClipLayerTypes.MODEL.value))
        layer.clipLayerScope(listOf("basemap"))
        this.safeAddLayerAbove(style, layer, above)
        return layer
    }

    /**
     * Outlines the floorplanSource polygons. No filter is set, because floorPlanFeature is the
     * only builder in this class whose output goes to that source.
     */
    fun createFloorPlanLineLayer(style: Style, above: String?): LineLayer {
        val layer = LineLayer("floorplanLineLayer", "floorplanSource")
        layer.lineColor(get { literal("strokeColor") })
        layer.lineWidth(get { literal("strokeWidth") })
        layer.lineOpacity(get { literal("strokeOpacity") })
        layer.lineSortKey(get { literal("sortKey") })
        layer.lineJoin(LineJoin.ROUND)
        layer.slot("middle")
        this.safeAddLayerAbove(style, layer, above)
        return layer
    }

    /**
     * Fills the floorplanSource polygons with their fillColor and fillOpacity.
     */
    fun createFloorPlanFillLayer(style: Style, above: String?): FillLayer {
        val layer = FillLayer("floorplanFillLayer", "floorplanSource")
        layer.fillColor(get { literal("fillColor") })
        layer.fillOpacity(get { literal("fillOpacity") })
        layer.slot("middle")
        this.safeAddLayerAbove(style, layer, above)
        return layer
    }

    /**
     * Outlines the same ISPOLYGON features that the area fill layer fills, using the stroke
     * properties areaFeature writes.
     */
    fun createAreaLineLayer(style: Style, above: String?): LineLayer {
        val layer = LineLayer("areaLineLayer", "MIGeoJsonSource")
        layer.filter(all { eq { get { literal(GeneralAttributes.ISPOLYGON.attribute) }; literal(true) } })
        layer.lineColor(get { literal("strokeColor") })
        layer.lineWidth(get { literal("strokeWidth") })
        layer.lineOpacity(get { literal("strokeOpacity") })
        layer.lineSortKey(get { literal("sortKey") })
        layer.lineJoin(LineJoin.ROUND)
        layer.slot("middle")
        this.safeAddLayerAbove(style, layer, above)
        return layer
    }

    /**
     * Static route line from ROUTE_STATIC_POLYLINE_GEOJSON_SOURCE, 8 wide with round joins and
     * caps. No color is set here.
     */
    fun createStaticRouteLayer(style: Style, above: String?): LineLayer {
        val layer = LineLayer("staticRouteLayer", "ROUTE_STATIC_POLYLINE_GEOJSON_SOURCE")
        layer.lineWidth(8.0)
        layer.lineJoin(LineJoin.ROUND)
        layer.lineCap(LineCap.ROUND)
        layer.slot("middle")
        this.safeAddLayerAbove(style, layer, above)
        return layer
    }

    /**
     * Animated route line, 5 wide, which LayerStackSetup stacks just above the static one.
     */
    private fun addAnimatedRouteLineLayer(style: Style, above: String?): LineLayer {
        val layer = LineLayer("animatedRouteLayer", "ROUTE_ANIMATED_POLYLINE_GEOJSON_SOURCE")
        layer.lineWidth(5.0)
        layer.lineJoin(LineJoin.ROUND)
        layer.lineCap(LineCap.ROUND)
        layer.slot("middle")
        this.safeAddLayerAbove(style, layer, above)
        return layer
    }

    /**
     * Adds the layer only when its id is not yet in the style, so running setup again on the same
     * style leaves a single copy.
     */
    private fun safeAddLayer(style: Style, layer: Layer) {
        if (!style.styleLayerExists(layer.layerId)) {
            style.addLayer(layer)
        }
    }

    /**
     * Like safeAddLayer, but places the new layer above the layer whose id is above, or adds it
     * without a position when above is null. When the id already exists nothing is added, and the
     * object the caller gets back is the one just built, not the style's layer.
     */
    private fun safeAddLayerAbove(style: Style, layer: Layer, above: String?) {
        if (!style.styleLayerExists(layer.layerId)) {
            if (above != null) {
                // The first argument of LayerPosition is the id to place above; below and index
                // stay null.
                style.addLayer(layer, LayerPosition(above, null, null))
            } else {
                style.addLayer(layer)
            }
        }
    }

    /**
     * Sets the optional, allow-overlap and ignore-placement flags of a symbol layer from
     * collisionHandling. An optional label means the icon stays and the label is dropped when only
     * the label collides; an optional icon means the reverse.
     */
    internal fun applyOverlap(layer: SymbolLayerDsl, collisionHandling: MPCollisionHandling) {
        if (!MPDebugLog.isRenderAll()) {
            when (collisionHandling) {
                // Everything may overlap and is ignored during placement, so icon and label always
                // show.
                MPCollisionHandling.ALLOW_OVERLAP -> {
                    layer.setIconOptional(false)
                    layer.setTextOptional(false)
                    layer.setIconAllowOverlap(true)
                    layer.setTextAllowOverlap(true)
                    layer.setIconIgnorePlacement(true)
                    layer.setTextIgnorePlacement(true)
                }
                // Neither part is optional and nothing may overlap, so a collision hides icon and
                // label together.
                MPCollisionHandling.REMOVE_ICON_AND_LABEL -> {
                    layer.setIconOptional(false)
                    layer.setTextOptional(false)
                    layer.setIconAllowOverlap(false)
                    layer.setTextAllowOverlap(false)
                    layer.setIconIgnorePlacement(false)
                    layer.setTextIgnorePlacement(false)
                }
                // Only the label is optional, so on collision the label is dropped and the icon
                // may stay.
                MPCollisionHandling.REMOVE_LABEL_FIRST -> {
                    layer.setIconOptional(false)
                    layer.setTextOptional(true)
                    layer.setIconAllowOverlap(false)
                    layer.setTextAllowOverlap(false)
                    layer.setIconIgnorePlacement(false)
                    layer.setTextIgnorePlacement(false)
                }
                // Only the icon is optional, so on collision the icon is dropped and the label may
                // stay.
                MPCollisionHandling.REMOVE_ICON_FIRST -> {
                    layer.setIconOptional(true)
                    layer.setTextOptional(false)
                    layer.setIconAllowOverlap(false)
                    layer.setTextAllowOverlap(false)
                    layer.setIconIgnorePlacement(false)
                    layer.setTextIgnorePlacement(false)
                }
                else -> {}
            }
            // Returning here leaves the branch below to the render-all debug case. Any
            // collisionHandling value not listed above leaves the layer's flags unchanged.
            return
        }
        // When everything is to be rendered, icons and labels always overlap
        layer.setIconOptional(false)
        layer.setTextOptional(false)
        layer.setIconAllowOverlap(true)
        layer.setTextAllowOverlap(true)
        layer.setIconIgnorePlacement(true)
        layer.setTextIgnorePlacement(true)
    }

    /**
     * Returns up to two features for one view model: its 2D model feature first, then its area
     * feature. A builder that returns null adds nothing.
     */
    private fun collectFeatures(locationViewModel: MPViewMaker?): List<Feature> {
        val features = ArrayList<Feature>()
        val feature2D = model2DFeature(locationViewModel)
        if (feature2D != null) {
            features.add(feature2D)
        }
        val featureElevated = areaFeature(locationViewModel)
        if (featureElevated != null) {
            features.add(featureElevated)
        }
        return features
    }

    /**
     * Builds a rectangle around the anchor, model2DWidthMeters by model2DHeightMeters and turned
     * by model2DBearing, tagged so that only the 2D model layers pick it up. It returns null when
     * there is no view model, no 2D model or no anchor, or when both sizes are zero.
     */
    private fun model2DFeature(viewModel: MPViewMaker?): Feature? {
        if (viewModel == null) return null
        if (!viewModel.has2DModel) return null
        if (viewModel.anchor == null) return null

        val tags = JsonObject()
        tags.addProperty(GeneralAttributes.LOCATIONID.attribute, viewModel.id)
        tags.addProperty(GeneralAttributes.IS2DFEATURE.attribute, true)
        tags.addProperty(GeneralAttributes.SELECTABLE.attribute, viewModel.isSelectable)
        tags.addProperty("model2DClickable", viewModel.isModel2DClickable)
        tags.addProperty("fillOpacity", 0.0)
        tags.addProperty("strokeOpacity", 0.0)
        tags.addProperty("is2DModel", true)
        tags.addProperty("model2DImageId", viewModel.model2DImageId)
        tags.addProperty("model2DBearing", viewModel.model2DBearing.toDouble())
        tags.addProperty("model2DScale", viewModel.model2DScale)
        tags.addProperty("elevated2DModel", viewModel.isElevated2DModel)

        if (viewModel.model2DHeightMeters == 0.0 && viewModel.model2DWidthMeters == 0.0) return null
        val deltaH = viewModel.model2DHeightMeters
        val deltaW = viewModel.model2DWidthMeters

        // diagonal and distanceToCorner are the same length, half the rectangle's diagonal: for
        // width 4 m and height 3 m both are 2.5 m.
        val diagonal = hypot(deltaW / 2.0, deltaH / 2.0)
        val distanceToCorner = hypot(deltaW, deltaH) / 2.0
        val bearing = viewModel.model2DBearing

        // The law of cosines on the triangle of half-width, half-height and half-diagonal gives
        // the angle between the width axis and the corner direction. For 4 by 3 the cosine is
        // (6.25 + 4 − 2.25) / (2.5 × 4) = 0.8, which is about 36.87°.
        val angleToMid = Math.toDegrees(acos((diagonal.pow(2) + (deltaW / 2.0).pow(2) - (deltaH / 2.0).pow(2)) / (diagonal * 2.0 * deltaW / 2.0)))

        val anchorInCoords = viewModel.anchor!!.toPoint()

        // Headings are degrees clockwise from north. With bearing 0 and the 4 by 3 example, the
        // corners lie at 53.13° (2 m east, 1.5 m north), 126.87° (2 m east, 1.5 m south), and
        // 233.13° and 306.87°, the two points opposite those; the bearing turns all four together.
        val topLeftOrig = 90 - angleToMid
        val topLeft = destinationPoint(anchorInCoords, distanceToCorner, topLeftOrig + bearing)
        val topRightOrig = 90 + angleToMid
        val topRight = destinationPoint(anchorInCoords, distanceToCorner, topRightOrig + bearing)
        val bottomLeft = destinationPoint(anchorInCoords, distanceToCorner, topLeftOrig + 180 + bearing)
        val bottomRight = destinationPoint(anchorInCoords, distanceToCorner, topRightOrig + 180 + bearing)
        // The ring visits the corners in turn around the rectangle and repeats the first point to
        // close, as GeoJSON requires.
        val squareGeom = Polygon.fromLngLats(
            listOf(
                listOf(
                    topLeft,
                    topRight,
                    bottomLeft,
                    bottomRight,
                    topLeft
                )
            )
        )
        val squareGeoJSON = Feature.fromGeometry(squareGeom)
        // Turf's area in square meters, about 12 for the 4 by 3 example, becomes the symbol sort
        // key, so the sort order follows the size of the model's footprint.
        val sortKey = TurfMeasurement.area(squareGeoJSON).toDouble()
        tags.addProperty("sortKey", sortKey)
        val allTags = tags
        // The suffix 2d keeps this feature's id apart from the marker feature (the plain id) and
        // the area feature (the id plus area) in MIGeoJsonSource, where removal works by id.
        return Feature.fromGeometry(squareGeom, allTags, viewModel.id + "2d")
    }

    /**
     * Builds the point feature at the anchor that the POI, graphic label, flat label and 3D model
     * layers read. It carries the icon, label and collision properties and, when present, the 3D
     * model properties; its id is the location id.
     */
    fun markerFeature(location: MPViewMaker?): Feature? {
        // A marker feature is only made when the location has a marker (which a label makes), a
        // graphic image id or a 3D model, and also an anchor.
        if (location != null && (location.hasMarker ||
            !location.graphicImageId.isNullOrEmpty() ||
            location.has3DModel)
        ) {
            // Without an anchor there is no point, so no feature is built.
            if (location.anchor != null) {
                val tags = JsonObject()
                tags.addProperty(GeneralAttributes.LOCATIONID.attribute, location.id)
                tags.addProperty(GeneralAttributes.ISFEATURE.attribute, true)
                tags.addProperty(GeneralAttributes.SELECTABLE.attribute, location.isSelectable)
                tags.addProperty("clickable", location.isMarkerClickable)
                tags.addProperty("iconId", location.iconId)
                tags.addProperty("iconOpacity", location.iconOpacity)
                tags.addProperty("formattedLabel", location.label)
                tags.addProperty("labelMaxWidth", location.labelMaxWidth)
                tags.addProperty("labelAnchor", location.labelAnchor)
                tags.addProperty("sortKey", location.sortKey.toDouble())

                // hasCollision decides which of the two layer pairs, with collision and without,
                // takes the marker.
                tags.addProperty("isSelected", location.isSelected)
                tags.addProperty("hasCollision", location.hasCollision)
                tags.addProperty("iconPlacement", location.iconPlacement)
                // hasMarker is present only when true; a missing key stands for false.
                if (location.hasMarker) {
                    tags.addProperty("hasMarker", true)
                }

                // A null labelOffset still yields an empty array under the key, not a missing key.
                val labelOffsetArray = JsonArray()
                location.labelOffset?.forEach { labelOffsetArray.add(it.toDouble()) }
                tags.add("labelOffSet", labelOffsetArray)
                tags.addProperty("labelBearing", location.labelBearing)
                tags.addProperty("labelType", location.labelType.typeValue)
                tags.addProperty("labelSize", location.labelTextSize)
                tags.addProperty("labelColor", location.labelTextColor)
                tags.addProperty("labelOpacity", location.labelOpacity)
                tags.addProperty("labelHaloColor", location.labelHaloColor)
                tags.addProperty("labelHaloWidth", location.labelHaloWidth)
                tags.addProperty("labelHaloBlur", location.labelHaloBlur)
                // Through the has filter, labelGraphicId decides whether the graphic label layers
                // take this feature.
                tags.addProperty("labelGraphicId", location.graphicImageId)

                // 3D properties are written only for locations that have a 3D model, and the model
                // layer's IS3DFEATURE filter depends on them.
                if (location.has3DModel) {
                    tags.addProperty(GeneralAttributes.IS3DFEATURE.attribute, true)
                    tags.addProperty("model3DId", location.model3DId)
                    tags.addProperty("model3DClickable", location.isModel3DClickable)
                    val jsonArrayRotation = JsonArray()
                    location.model3DRotation?.forEach { element ->
                        jsonArrayRotation.add(element.toFloat())
                    }
                    tags.add("model3DRotation", jsonArrayRotation)
                    val jsonArrayScale = JsonArray()
                    location.model3DScale?.forEach { element ->
                        jsonArrayScale.add(element.toFloat())
                    }
                    tags.add("model3DScale", jsonArrayScale)
                }

                // The anchor was checked above, so the assertion holds here.
                return Feature.fromGeometry(location.anchor!!.toPoint(), tags, location.id)
            }
        }
        return null
    }

    /**
     * Builds the polygon feature read by the area fill, area outline and clip layers. Only visible
     * polygons that are not floor plans qualify, and geometry types other than polygon and
     * multipolygon give null.
     */
    private fun areaFeature(viewModel: MPViewMaker?): Feature? {
        if (viewModel?.geometry != null) {
            if (viewModel.isPolygonVisible &&
                (viewModel?.locationType ?: "") != "floorPlan"
            ) {
                val geom = viewModel.geometry
                var geometry: Geometry? = null

                if (geom is MPPolygonGeometry) {
                    geometry = geom.toPolygon()
                } else if (geom is MPMultiPolygonGeometry) {
                    geometry = geom.toMultiPolygon()
                }

                if (geometry != null) {
                    val attributes = JsonObject()
                    attributes.addProperty(GeneralAttributes.LOCATIONID.attribute, viewModel.id)
                    attributes.addProperty(GeneralAttributes.ISPOLYGON.attribute, true)
                    attributes.addProperty(GeneralAttributes.SELECTABLE.attribute, viewModel.isSelectable)
                    attributes.addProperty(GeneralAttributes.ISCLIPLAYER.attribute, viewModel.isClipMapModels)
                    attributes.addProperty("fillColor", viewModel.polygonFillColor)
                    attributes.addProperty("fillOpacity", viewModel.polygonFillOpacity.toDouble())
                    attributes.addProperty("strokeColor", viewModel.polygonStrokeColor)
                    attributes.addProperty("strokeOpacity", viewModel.polygonStrokeOpacity.toDouble())
                    // Stroke width is divided by the screen density: a width of 4 on a density of
                    // 2.0 becomes 2.0.
                    attributes.addProperty(
                        "strokeWidth",
                        viewModel.polygonStrokeWidth.toDouble() / Resources.getSystem().displayMetrics.density
                    )
                    attributes.addProperty("sortKey", viewModel.sortKey.toDouble())
                    // The suffix area keeps this id apart from the marker and 2D model features of
                    // the same location.
                    val polyFeature = Feature.fromGeometry(geometry, attributes, viewModel.id + "area")
                    return polyFeature
                }
            }
        }
        return null
    }

    /**
     * Builds the wall polygon for wallSource, with height, color and the type wall that the wall
     * layer filters on. It returns null when there is no view model, or when the wall geometry is
     * neither a polygon nor a multipolygon.
     */
    fun wallFeature(viewModel: MPViewMaker?): Feature? {
        val geom = viewModel?.wallGeometry
        var geometry: Geometry? = null

        if (geom is MPPolygonGeometry) {
            geometry = geom.toPolygon()
        } else if (geom is MPMultiPolygonGeometry) {
            geometry = geom.toMultiPolygon()
        }

        if (geometry != null) {
            val attributes = JsonObject()
            attributes.addProperty(GeneralAttributes.LOCATIONID.attribute, viewModel?.id)
            attributes.addProperty(GeneralAttributes.SELECTABLE.attribute, viewModel?.isSelectable)
            attributes.addProperty("clickable", viewModel?.isWallClickable)
            attributes.addProperty("height", viewModel?.wallHeight)
            attributes.addProperty("color", viewModel?.wallColor)
            attributes.addProperty("type", "wall")

            // The plain view model id is used here. wallSource is always replaced as a whole, so
            // ids are never used for removal there.
            val polyFeature = Feature.fromGeometry(
                geometry, attributes, viewModel?.id
            )
            return polyFeature
        }
        return null
    }

    /**
     * Same as wallFeature, but for the extrusion geometry, height and color, with type extrusion.
     */
    fun extrusionFeature(viewModel: MPViewMaker?): Feature? {
        val geom = viewModel?.extrusionGeometry
        var geometry: Geometry? = null

        if (geom is MPPolygonGeometry) {
            geometry = geom.toPolygon()
        } else if (geom is MPMultiPolygonGeometry) {
            geometry = geom.toMultiPolygon()
        }

        if (geometry != null) {
            val attributes = JsonObject()
            attributes.addProperty(GeneralAttributes.LOCATIONID.attribute, viewModel?.id)
            attributes.addProperty(GeneralAttributes.SELECTABLE.attribute, viewModel?.isSelectable)
            attributes.addProperty("clickable", viewModel?.isExtrusionClickable)
            attributes.addProperty("height", viewModel?.extrusionHeight)
            attributes.addProperty("color", viewModel?.extrusionColor)
            attributes.addProperty("type", "extrusion")

            val polyFeature = Feature.fromGeometry(
                geometry,
                attributes,
                viewModel?.id
            )
            return polyFeature
        }
        return null
    }

    /**
     * Builds floor plan polygons for floorplanSource, only for view models whose locationType is
     * floorPlan and whose geometry is a polygon or multipolygon. Stroke width is divided by screen
     * density as in areaFeature, with 0 used when the width is missing.
     */
    fun floorPlanFeature(viewModel: MPViewMaker?): Feature? {
        val geom = viewModel?.geometry
        if (geom != null && (viewModel?.locationType ?: "") == "floorPlan") {
            var geometry: Geometry? = null

            if (geom is MPPolygonGeometry) {
                geometry = geom.toPolygon()
            } else if (geom is MPMultiPolygonGeometry) {
                geometry = geom.toMultiPolygon()
            }

            if (geometry != null) {
                val attributes = JsonObject()
                attributes.addProperty(GeneralAttributes.LOCATIONID.attribute, viewModel?.id)
                attributes.addProperty("fillColor", viewModel?.polygonFillColor)
                attributes.addProperty("fillOpacity", viewModel?.polygonFillOpacity?.toDouble())
                attributes.addProperty("strokeColor", viewModel?.polygonStrokeColor)
                attributes.addProperty("strokeOpacity", viewModel?.polygonStrokeOpacity?.toDouble())
                attributes.addProperty(
                    "strokeWidth",
                    (viewModel?.polygonStrokeWidth?.toDouble() ?: 0.0) / Resources.getSystem().displayMetrics.density
                )
                attributes.addProperty("sortKey", viewModel?.sortKey?.toDouble())
                val polyFeature = Feature.fromGeometry(geometry, attributes, viewModel?.id)
                return polyFeature
            }
        }
        return null
    }

    /**
     * Runs one render pass. It stores the config, refreshes the three separate sources whose
     * fingerprints changed, sets collision flags, syncs images and 3D model ids, updates
     * MIGeoJsonSource, shows the info window for a selected location and then signals
     * readyHandler.
     */
    suspend fun renderViewModels(
        locationViewModels: List<MPViewMaker?>,
        mapRendererConfig: MPMapRendererConfig,
        readyHandler: MPReadyListener?
    ) {
        // Replaces a source's whole data on mainDispatcher, and writes nothing when there is no
        // style. The source id doubles as the data id, which lets onSourceDataLoaded recognise
        // loads of MIGeoJsonSource.
        suspend fun setData(sourceId: String, featureCollection: FeatureCollection) {
            withContext(mainDispatcher) {
                mProvider.getStyle()?.setStyleGeoJSONSourceData(
                    sourceId,
                    sourceId,
                    GeoJSONSourceData.valueOf(featureCollection.features() ?: emptyList())
                )
            }
        }

        rendererConfig = mapRendererConfig
        var selectedLocation = false

        // Each source is only refreshed when the XOR of its per-model hashes has changed
        var wallHashTemp = 0
        // Only non-null hash strings count, and each string's hashCode is XORed in. XOR ignores
        // order, so reordering the list keeps the value, and two identical strings cancel each
        // other out.
        runBlockingCollect(locationViewModels) {
            wallViewModelHash(it)
        }.forEach {
            wallHashTemp = wallHashTemp.xor(it.hashCode())
        }
        if (wallHash == null || wallHashTemp != wallHash) {
            val wallFeatureCollection = FeatureCollection.fromFeatures(
                runBlockingCollect(locationViewModels) {
                    wallFeature(it)
                }
            )
            setData("wallSource", wallFeatureCollection)
            wallHash = wallHashTemp
        }

        var extrusionHashTemp = 0
        // Same fingerprint scheme for extrusions.
        runBlockingCollect(locationViewModels) {
            calculateExtrusionViewModelHash(it)
        }.forEach {
            extrusionHashTemp = extrusionHashTemp.xor(it.hashCode())
        }
        if (extrusionHash == null || extrusionHashTemp != extrusionHash) {
            val extrusionFeatureCollection = FeatureCollection.fromFeatures(
                runBlockingCollect(locationViewModels) {
                    extrusionFeature(it)
                }
            )
            setData("extrusionSource", extrusionFeatureCollection)
            extrusionHash = extrusionHashTemp
        }

        var floorPlanHashTemp = 0
        // Same fingerprint scheme for floor plans.
        runBlockingCollect(locationViewModels) {
            floorPlanViewModelHash(it)
        }.forEach {
            floorPlanHashTemp = floorPlanHashTemp.xor(it.hashCode())
        }
        if (floorPlanHash == null || floorPlanHashTemp != floorPlanHash) {
            val floorPlanFeatureCollection = FeatureCollection.fromFeatures(
                runBlockingCollect(locationViewModels) {
                    floorPlanFeature(it)
                }
            )
            setData("floorplanSource", floorPlanFeatureCollection)
            floorPlanHash = floorPlanHashTemp
        }

        withContext(mainDispatcher) {
            mProvider.getStyle()?.let { style ->
                // The flags go on the style's own layers; a layer the style lacks is created.
                applyOverlap(style.getLayer("poiLayer") as? SymbolLayerDsl ?: createPoiLayer(style, null), mapRendererConfig.collisionHandling)
                applyOverlap(style.getLayer("graphicLabelLayer") as? SymbolLayerDsl ?: createGraphicLabelLayer(style, null), mapRendererConfig.collisionHandling)
            }
        }
        // Images are synced before MIGeoJsonSource changes, so the icon ids in the new features
        // already name style images.
        updateIcons(locationViewModels)
        updateModels(locationViewModels)

        // True only when the view model matching the provider's selected location id is itself
        // marked as selected.
        selectedLocation = locationViewModels.find {
            it?.id == mProvider.selectedLocation?.first
        }?.isSelected == true

        // Marker features come first, then each location's 2D model and area features.
        val collectedFeatures = ArrayList<Feature>()
        collectedFeatures.addAll(runBlockingCollect(locationViewModels) {
            markerFeature(it)
        })
        // flatMap keeps the view model order, with each model's 2D feature before its area
        // feature.
        val lineFeatures = ArrayList<Feature>(locationViewModels.flatMap {
            collectFeatures(it)
        })

        collectedFeatures.addAll(lineFeatures)

        // These are the old features not equal to any new one, and their ids are what the style
        // removes. A feature whose properties changed is unequal, so it is removed here and added
        // back below.
        val removedFeatures = mCurrentFeatureCollection?.features()?.minus(collectedFeatures.toSet())?.let { features ->
            runBlockingCollect(features) { it.id() }
        }

        // These are the new features not equal to any old one.
        val addedFeatures =
            collectedFeatures.minus(mCurrentFeatureCollection?.features()?.toSet() ?: emptySet())

        // On the first render the whole set is written at once.
        if (mCurrentFeatureCollection == null) {
            val featureCollection = FeatureCollection.fromFeatures(collectedFeatures)
            setData("MIGeoJsonSource", featureCollection)
        } else {
            // Removal must come before adding: a changed feature keeps its id, so removing after
            // adding would delete the new version.
            withContext(mainDispatcher) {
                mProvider.getStyle()?.let { style ->
                    removedFeatures?.let {
                        style.removeGeoJSONSourceFeatures("MIGeoJsonSource", "MIGeoJsonSource", it)
                    }
                    style.addGeoJSONSourceFeatures("MIGeoJsonSource", "MIGeoJsonSource", addedFeatures)
                }
            }
        }
        // The new set becomes the base for the next diff and for the info window lookup.
        mCurrentFeatureCollection = FeatureCollection.fromFeatures(collectedFeatures)

        // The info window is shown on the main dispatcher, and then readyHandler is told the pass
        // is done.
        withContext(mainDispatcher) {
           if (selectedLocation) {
               showSelectedLocationInfoWindow()
           }
        }
        readyHandler?.onResult()
    }

    /**
     * Collects the 3D model ids the current view models use and removes from the style every
     * previously recorded id that is no longer used.
     */
    private suspend fun updateModels(locationViewModels: List<MPViewMaker?>?) {
        val modelIdsToAddOrUpdate = HashSet<String>()
        val modelIdsToRemove = HashSet<String>(model3DIds)
        locationViewModels?.forEach {
            val ids = it?.model3DId
            if (ids != null) {
                modelIdsToAddOrUpdate.add(ids)
            }
        }
        // Models that were registered before but are no longer used
        val temp = modelIdsToRemove.minus(modelIdsToAddOrUpdate)
        withContext(mainDispatcher) {
            val style = mProvider.getStyle()
            temp.forEach { modelId ->
                style?.removeStyleModel(modelId)
                model3DIds.remove(modelId)
            }
            // After removal, every id in use now is recorded for the next call.
            locationViewModels?.forEach { viewModel ->
                viewModel?.model3DId?.let { modelId -> model3DIds.add(modelId) }
            }
        }
    }

    /**
     * Brings the style's images in line with the icon, graphic and 2D model image ids the view
     * models use. Ids this renderer registered that are no longer used are removed first, then
     * each missing id is added from the view model's bitmap.
     */
    private suspend fun updateIcons(locationViewModels: List<MPViewMaker?>?) {
        val iconIdsToAddOrUpdate = HashSet<String>()
        // A copy is taken under lock, so the set difference below never reads the set while
        // another thread edits it.
        val imageIds = synchronized(lock) {
            HashSet<String>(registeredImageIds)
        }
        locationViewModels?.forEach {
            if (it != null) {
                it.iconId?.let { iconId -> iconIdsToAddOrUpdate.add(iconId) }
                if (it.graphicImageId?.isNotEmpty() == true) {
                    iconIdsToAddOrUpdate.add(it.graphicImageId.toString())
                }
                if (it.model2DImageId?.isNotEmpty() == true) {
                    iconIdsToAddOrUpdate.add(it.model2DImageId.toString())
                }
            }
        }

        // Images that were registered before but are no longer used
        val temp = imageIds.minus(iconIdsToAddOrUpdate)

        // Each stale id is removed from the style on the main dispatcher, then from the set under
        // lock.
        temp.forEach { imageId ->
            withContext(mainDispatcher) {
                mProvider.getStyle()?.removeStyleImage(imageId)
            }
            synchronized(lock) {
                registeredImageIds.remove(imageId)
            }
        }

        locationViewModels?.forEach { viewModel ->
            if (viewModel == null) return@forEach

            val iconIDTmp = viewModel.iconId
            if (iconIDTmp != null) {
                // The id is reserved in the set under lock before the bitmap is added, so two
                // passes cannot both decide to add it. When the bitmap is null the id stays
                // reserved and is not tried again until it leaves the set.
                var shouldRegister = false
                synchronized(lock) {
                    if (!registeredImageIds.contains(iconIDTmp)) {
                        registeredImageIds.add(iconIDTmp)
                        shouldRegister = true
                    }
                }
                if (shouldRegister) {
                    val image = viewModel.image
                    if (image != null) {
                        withContext(mainDispatcher) {
                            addImage(iconIDTmp, image, listOf(), listOf(), null)
                        }
                    }
                }
            }

            // Graphic image ids follow the same reserve-then-add steps.
            val graphicImageId = viewModel.graphicImageId
            if (graphicImageId != null) {
                var shouldRegister = false
                synchronized(lock) {
                    if (!registeredImageIds.contains(graphicImageId)) {
                        registeredImageIds.add(graphicImageId)
                        shouldRegister = true
                    }
                }
                if (shouldRegister) {
                    val graphicImage = viewModel.graphicImage
                    if (graphicImage != null) {
                        withContext(mainDispatcher) {
                            addImage(graphicImageId, graphicImage, listOf(), listOf(), null)
                        }
                    }
                }
            }

            // The 2D model image follows the same reserve-then-add steps.
            val model2DImageId = viewModel.model2DImageId
            if (model2DImageId != null) {
                var shouldRegister = false
                synchronized(lock) {
                    if (!registeredImageIds.contains(viewModel.model2DImageId)) {
                        registeredImageIds.add(model2DImageId)
                        shouldRegister = true
                    }
                }
                if (shouldRegister) {
                    val model2DImage = viewModel.model2DImage
                    if (model2DImage != null) {
                        withContext(mainDispatcher) {
                            addImage(model2DImageId, model2DImage, listOf(), listOf(), null)
                        }
                    }
                }
            }
        }
    }

    /**
     * Builds the string whose hashCode feeds floorPlanHash: the id, geometry hash, fill and stroke
     * values and sortKey, joined by dashes. It returns null for anything that is not a floor plan
     * polygon, which keeps that view model out of the fingerprint.
     */
    fun floorPlanViewModelHash(viewModel: MPViewMaker?): String? {
        return if (viewModel?.locationType == "floorPlan" &&
            (viewModel?.geometry is MPPolygonGeometry || viewModel?.geometry is MPMultiPolygonGeometry)) {
            viewModel.id + "-" +
                    (viewModel.geometry?.hashCode() ?: 0) + "-" +
                    viewModel.polygonFillColor + "-" +
                    viewModel.polygonFillOpacity + "-" +
                    viewModel.polygonStrokeColor + "-" +
                    viewModel.polygonStrokeOpacity + "-" +
                    viewModel.polygonStrokeWidth + "-" +
                    viewModel.sortKey
        } else null
    }

    /**
     * Same scheme for extrusions, from the id, geometry hash, height and color, and null without
     * extrusion geometry. For example, id r1, geometry hash 42, height 3.0 and color #ccc give
     * r1-42-3.0-#ccc.
     */
    internal fun calculateExtrusionViewModelHash(viewModel: MPViewMaker?): String? {
        return if (viewModel?.extrusionGeometry != null) {
            viewModel.id + "-" +
                    (viewModel.extrusionGeometry?.hashCode() ?: 0) + "-" +
                    viewModel.extrusionHeight + "-" +
                    viewModel.extrusionColor

        } else null
    }

    /**
     * Same layout for walls, built from the wall geometry, height and color.
     */
    fun wallViewModelHash(viewModel: MPViewMaker?): String? {
        return if (viewModel?.wallGeometry != null) {
            viewModel.id + "-" +
                    (viewModel.wallGeometry?.hashCode() ?: 0) + "-" +
                    viewModel.wallHeight + "-" +
                    viewModel.wallColor

        } else null
    }

    /**
     * Shows the info window for the selected location only when QuadaRix knows that id and the
     * second value of the provider's selected pair is true.
     */
    fun showSelectedLocationInfoWindow() {
        val geo = QuadaRix.getLocationById(mProvider.selectedLocation?.first)
        if (geo != null) {
            val location = mProvider.selectedLocation
            if (location?.second == true) {
                // Finds the first feature carrying the selected location id; none while it is not
                // drawn yet. If a needed string property or the geometry is missing, no info window
                // is shown.
                val selectedFeature = mCurrentFeatureCollection?.features()?.firstOrNull {
                    it.getStringProperty(GeneralAttributes.LOCATIONID.attribute) ==
                            mProvider.selectedLocation?.first
                }
                selectedFeature?.let {
                    mProvider.showInfoWindow(
                        selectedFeature.getStringProperty(GeneralAttributes.LOCATIONID.attribute) ?: return@let,
                        selectedFeature.getStringProperty("iconId") ?: return@let,
                        selectedFeature.geometry() ?: return@let,
                        selectedFeature.getStringProperty("iconPlacement") ?: return@let
                    )
                }
            }
        }
    }

    /**
     * Each finished load of MIGeoJsonSource tries the info window again, so a selection whose
     * feature was not yet loaded when renderViewModels ended still gets one. loaded is compared
     * with true because it is nullable.
     */
    private fun onSourceDataLoaded(event: SourceDataLoaded) {
        if (event.dataId == "MIGeoJsonSource" && event.loaded == true) {
            showSelectedLocationInfoWindow()
        }
    }


    /**
     * Hands the style to block through the provider's callback form of getStyle.
     */
    private fun withStyle(provider: MapProvider, block: (Style) -> Unit) {
        provider.getStyle { style -> block(style) }
    }

    /**
     * Applies func to each item one after another inside runBlocking, dropping null results and
     * keeping the order. The calling thread is blocked until all items are done, even when this is
     * called from a suspend function.
     */
    private fun <T, O> runBlockingCollect(source: List<T>, func: suspend (T) -> O?): List<O> =
        runBlocking {
            source
                .mapNotNull { func(it) }
        }

    /**
     * Layers are created in LayerStackSetup's order, each above the one before. The source ids they
     * name must match the ids written in renderViewModels.
     */
    init {
        // Layer setup comes first. The two subscriptions then keep the info window in step with
        // source loads and let the style's unused-image events clear registeredImageIds. The
        // fields declared above are initialised before this block runs.
        withStyle(mProvider, LayerStackSetup(this))
        mMap.subscribeSourceDataLoaded { event -> onSourceDataLoaded(event) }
        mMap.subscribeStyleImageRemoveUnused { event -> onStyleImageRemoveUnused(event) }
    }

    companion object {
        @Deprecated("")
        const val zoom22Scale = 2.384185791015625E-7
    }

    /**
     * Turns each [start, end] pair into an ImageStretches, so each inner array needs at least two
     * values. For example, [[2, 10]] gives one stretch from 2 to 10.
     */
    internal fun arrayToImageStretch(arrays: Array<IntArray>): List<ImageStretches> {
        val stretches = ArrayList<ImageStretches>()
        for (pair in arrays) {
            stretches.add(ImageStretches(pair[0].toFloat(), pair[1].toFloat()))
        }
        return stretches
    }

    /**
     * Turns the values [left, top, right, bottom] into an ImageContent, so the array needs at
     * least four values.
     */
    internal fun arrayToImageContent(array: IntArray): ImageContent {
        return ImageContent(array[0].toFloat(), array[1].toFloat(), array[2].toFloat(), array[3].toFloat())
    }

    /**
     * Adds the bitmap under imageId at scale 1 and not as an SDF image, with the given stretch
     * areas and content box. Nothing happens when there is no style.
     */
    fun addImage(imageId: String, bitmap: Bitmap, stretchX: List<ImageStretches>, stretchY: List<ImageStretches>, content: ImageContent?) {
        mProvider.getStyle()?.addStyleImage(imageId, 1.0f, bitmap.toImage(), false, stretchX, stretchY, content)
    }

    /**
     * Copies the bitmap's byteCount bytes of pixels, as they are stored, into a new buffer and
     * wraps it together with the bitmap's width and height.
     */
    private fun Bitmap.toImage(): Image {
        val byteBuffer = ByteBuffer.allocateDirect(byteCount)
        copyPixelsToBuffer(byteBuffer)
        return Image(width, height, DataRef(byteBuffer))
    }

    /**
     * Each ring becomes a list of points; index 0 of a coordinate is longitude and index 1 is
     * latitude, as in GeoJSON.
     */
    private fun MPPolygonGeometry.toPolygon(): Polygon {
        val rings = coordinates.map { outer ->
            outer.map { Point.fromLngLat(it[0], it[1]) }
        }
        return Polygon.fromLngLats(rings)
    }

    /**
     * Same conversion one level deeper: polygons, then rings, then points.
     */
    private fun MPMultiPolygonGeometry.toMultiPolygon(): MultiPolygon {
        val polygons = coordinates.map { outer ->
            outer.map { inner ->
                inner.map { Point.fromLngLat(it[0], it[1]) }
            }
        }
        return MultiPolygon.fromLngLats(polygons)
    }

    // Great-circle destination from a start point, a distance in meters and a heading in degrees
    private fun destinationPoint(from: Point, distance: Double, heading: Double): Point {
        // Angular distance in radians: 100 m over Turf's earth radius of about 6,371 km is about
        // 1.57e-5.
        val angularDistance = distance / TurfMeasurement.EARTH_RADIUS
        val headingRad = Math.toRadians(heading)
        val fromLat = Math.toRadians(from.latitude())
        val fromLng = Math.toRadians(from.longitude())
        val cosDistance = cos(angularDistance)
        val sinDistance = sin(angularDistance)
        val sinFromLat = sin(fromLat)
        val sinDistanceCosLat = sinDistance * cos(fromLat)
        // Sine of the new latitude, from the start latitude, the distance and the heading, where
        // heading 0 moves north and 90 moves east.
        val sinLat = cosDistance * sinFromLat + cos(headingRad) * sinDistanceCosLat
        // The atan2 offset is added to the start longitude, and both results are converted back to
        // degrees.
        return Point.fromLngLat(
            Math.toDegrees(fromLng + atan2(sinDistanceCosLat * sin(headingRad), cosDistance - sinFromLat * sinLat)),
            Math.toDegrees(asin(sinLat))
        )
    }


    /**
     * Function object that init passes to withStyle; it builds the whole layer stack on the style
     * it receives.
     */
    internal class LayerStackSetup(private val renderer: MapRenderer) : (Style) -> Unit {
        override fun invoke(style: Style) {
            renderer.addLayers(style)
        }

        // Each layer is added relative to the id of the layer created by the previous call
        private fun MapRenderer.addLayers(style: Style) {
            // Placeholder layer with a unique id
            safeAddLayer(style, FillLayer(MapProvider.uuid.toString(), "notImportant"))

            // Clip Layer
            createClipLayer(style, null)

            // Area fill layer
            addAreaFillLayer(style, "clipLayer")

            // Line Layer for area polygons
            createAreaLineLayer(style, "areaFillLayer")

            // Floor plan floors
            createFloorPlanFillLayer(style, "areaLineLayer")

            // Line Layer for floor plan floors
            createFloorPlanLineLayer(style, "floorplanFillLayer")

            // 2D model layer
            createModel2DLayer(style, "floorplanLineLayer")

            // Label layer for flat text
            createFlatLabelLayer(style, "model2DLayer")

            // Static and animated route layers
            createStaticRouteLayer(style, "flatLabelLayer")

            addAnimatedRouteLineLayer(style, "staticRouteLayer")

            // 3D models are stacked above the animated route line, the id created by the previous
            // call.
            createModel3DLayer(style, "animatedRouteLayer")

            // Wall polygons
            createWallLayer(style, "model3DLayer")

            // Polygon extrusions
            createExtrusionLayer(style, "wallLayer")

            // Elevated 2D models
            createElevatedModelLayer(style, "extrusionLayer")

            // POI Layer
            createPoiLayer(style, "elevatedModel2DLayer")

            // GraphicLabel Layer
            createGraphicLabelLayer(style, "poiLayer")

            // POI No Collision Layer
            createPoiNoCollisionLayer(style, "graphicLabelLayer")

            // GraphicLabel No Collision Layer
            createGraphicLabelNoCollisionLayer(style, "poiNoCollisionLayer")

            // Layer for route markers
            createRouteMarkerLayer(style, "graphicLabelNoCollisionLayer")

            // Positioning Circle Layer
            createPositioningCircleLayer(style, "routeMarkerLayer")

            // Positioning Circle POI Layer
            createPositioningPoiLayer(style, "PositioningCircleLayer")
        }
    }

    /**
     * The provider this renderer draws for, under the name the helper files use.
     */
    internal val mapProvider: MapProvider get() = mProvider

    // Runs the transform for all items concurrently and collects the non-null results in order
    private suspend fun <T, R> List<T>.runBlockingCollect(transform: suspend (T) -> R?): List<R> = coroutineScope {
        map { async { transform(it) } }.mapNotNull { it.await() }
    }

    /**
     * Drops an image id only when this renderer registered it, and removes the image from the
     * style as well; ids it never added are left alone. Running under lock keeps it from
     * interleaving with the set edits in updateIcons.
     */
    internal fun onStyleImageRemoveUnused(styleImageRemoveUnused: StyleImageRemoveUnused) = synchronized(lock) {
        if (registeredImageIds.remove(styleImageRemoveUnused.imageId)) {
            mapProvider.style?.removeStyleImage(styleImageRemoveUnused.imageId)
        }
    }

    // Expression builder blocks
    private object HaloColorGetter : (Expression.ExpressionBuilder) -> Unit {
        /**
         * Appends the property name labelHaloColor, ready to be the argument of a get.
         */
        override fun invoke(builder: Expression.ExpressionBuilder) {
            builder.literal("labelHaloColor")
        }
    }

    private object LabelSizeGetter : (Expression.ExpressionBuilder) -> Unit {
        /**
         * Appends the property name labelSize, as the fallback getter below also does.
         */
        override fun invoke(builder: Expression.ExpressionBuilder) {
            builder.literal("labelSize")
        }
    }

    private object LabelSizeFallbackGetter : (Expression.ExpressionBuilder) -> Unit {
        override fun invoke(builder: Expression.ExpressionBuilder) {
            builder.literal("labelSize")
        }
    }

    private object LabelColorGetter : (Expression.ExpressionBuilder) -> Unit {
        /**
         * Appends the property name labelColor.
         */
        override fun invoke(builder: Expression.ExpressionBuilder) {
            builder.literal("labelColor")
        }
    }

    private object ZoomRangeMatcher : (Expression.ExpressionBuilder) -> Unit {
        /**
         * Appends four arguments in this order: the labelMaxWidth value, 0.0, 9999999999.0, then
         * the labelMaxWidth value again. The operator this block is passed to decides what they
         * mean.
         */
        override fun invoke(builder: Expression.ExpressionBuilder) {
            builder.get(LabelMaxWidthGetter)
            builder.literal(0.0)
            builder.literal(9999999999.0)
            builder.get(LabelMaxWidthFallbackGetter)
        }

        private object LabelMaxWidthGetter : (Expression.ExpressionBuilder) -> Unit {
            override fun invoke(builder: Expression.ExpressionBuilder) {
                builder.literal("labelMaxWidth")
            }
        }

        private object LabelMaxWidthFallbackGetter : (Expression.ExpressionBuilder) -> Unit {
            override fun invoke(builder: Expression.ExpressionBuilder) {
                builder.literal("labelMaxWidth")
            }
        }
    }

    private object HaloBlurGetter : (Expression.ExpressionBuilder) -> Unit {
        /**
         * Appends the property name labelHaloBlur.
         */
        override fun invoke(builder: Expression.ExpressionBuilder) {
            builder.literal("labelHaloBlur")
        }
    }

    private object HaloWidthGetter : (Expression.ExpressionBuilder) -> Unit {
        /**
         * Appends the property name labelHaloWidth.
         */
        override fun invoke(builder: Expression.ExpressionBuilder) {
            builder.literal("labelHaloWidth")
        }
    }

    private object FormattedLabelGetter : (Expression.ExpressionBuilder) -> Unit {
        /**
         * Appends the property name formattedLabel.
         */
        override fun invoke(builder: Expression.ExpressionBuilder) {
            builder.literal("formattedLabel")
        }
    }

    internal object IsPolygonMatcher : (Expression.ExpressionBuilder) -> Unit {
        /**
         * Appends get(ISPOLYGON) followed by true, the two operands for comparing the polygon flag
         * with true.
         */
        override fun invoke(builder: Expression.ExpressionBuilder) {
            builder.get(IsPolygonGetter)
            builder.literal(true)
        }

        private object IsPolygonGetter : (Expression.ExpressionBuilder) -> Unit {
            override fun invoke(builder: Expression.ExpressionBuilder) {
                builder.literal(GeneralAttributes.ISPOLYGON.attribute)
            }
        }
    }

    internal object IsNotClipLayerMatcher : (Expression.ExpressionBuilder) -> Unit {
        /**
         * Appends get(ISCLIPLAYER) followed by false, the two operands for comparing the clip flag
         * with false.
         */
        override fun invoke(builder: Expression.ExpressionBuilder) {
            builder.get(IsClipLayerGetter)
            builder.literal(false)
        }

        private object IsClipLayerGetter : (Expression.ExpressionBuilder) -> Unit {
            override fun invoke(builder: Expression.ExpressionBuilder) {
                builder.literal(GeneralAttributes.ISCLIPLAYER.attribute)
            }
        }
    }

    private object FloatingLabelMatcher : (Expression.ExpressionBuilder) -> Unit {
        /**
         * Appends four arguments: the labelType value, the floating type value, the formattedLabel
         * value and an empty string.
         */
        override fun invoke(builder: Expression.ExpressionBuilder) {
            builder.get(LabelTypeGetter)
            builder.literal(MPLabelType.FLOATING.typeValue)
            builder.get(FormattedLabelFallbackGetter)
            builder.literal("")
        }

        private object LabelTypeGetter : (Expression.ExpressionBuilder) -> Unit {
            override fun invoke(builder: Expression.ExpressionBuilder) {
                builder.literal("labelType")
            }
        }

        private object FormattedLabelFallbackGetter : (Expression.ExpressionBuilder) -> Unit {
            override fun invoke(builder: Expression.ExpressionBuilder) {
                builder.literal("formattedLabel")
            }
        }
    }
}
