package com.quadarix.mapbox.internal

import com.mapbox.maps.Style
import com.mapbox.maps.StyleImageRemoveUnused
import com.quadarix.core.MPLabelType
import com.quadarix.mapbox.attributes.GeneralAttributes
import expressions.ExpressionDsl
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import layers.StyleLayer

internal class MapRenderer {

    internal class LayerStackSetup(private val renderer: MapRenderer) : (Style) -> Unit {
        override fun invoke(style: Style) {
            renderer.addLayers(style)
        }

        // Each layer is added relative to the id of the layer created by the previous call
        private fun MapRenderer.addLayers(style: Style) {
            // Placeholder layer with a unique id
            safeAddLayer(style, StyleLayer(MapProvider.uuid.toString(), "notImportant"))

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

            // The anchor must match the id created by the previous call, so renaming a layer id
            // breaks every later call in this chain.
            addAnimatedRouteLineLayer(style, "staticRouteLayer")

            // 3D models are anchored to the animated route layer, so they sit between the route
            // layers and the wall layer.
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
     * Must be assigned before onStyleImageRemoveUnused runs, or reading it throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mapProvider: MapProvider
    /**
     * Guarded by lock. Holds the image ids this renderer may remove when the style reports them
     * unused.
     */
    private val registeredImageIds = mutableSetOf<String>()
    private val lock = Any()

    // Runs the transform for all items concurrently and collects the non-null results in order
    private suspend fun <T, R> List<T>.runBlockingCollect(transform: suspend (T) -> R?): List<R> = coroutineScope {
        // All transforms start before any await, and awaiting in list order keeps results in input
        // order. If one transform throws, coroutineScope cancels the rest and rethrows. An empty
        // list gives an empty result.
        map { async { transform(it) } }.mapNotNull { it.await() }
    }

    /**
     * Both the check and the removal run under lock, so two callbacks for the same id cannot both
     * remove the image. The id leaves the set even when style is null.
     */
    internal fun onStyleImageRemoveUnused(styleImageRemoveUnused: StyleImageRemoveUnused) = synchronized(lock) {
        // Only images registered here are removed. Ids not in the set are left to the style.
        if (registeredImageIds.remove(styleImageRemoveUnused.imageId)) {
            mapProvider.style?.removeStyleImage(styleImageRemoveUnused.imageId)
        }
    }

    // Expression builder blocks
    private object HaloColorGetter : (ExpressionDsl.Builder) -> Unit {
        override fun invoke(builder: ExpressionDsl.Builder) {
            builder.literal("labelHaloColor")
        }
    }

    private object LabelSizeGetter : (ExpressionDsl.Builder) -> Unit {
        override fun invoke(builder: ExpressionDsl.Builder) {
            builder.literal("labelSize")
        }
    }

    /**
     * Reads the same key as LabelSizeGetter.
     */
    private object LabelSizeFallbackGetter : (ExpressionDsl.Builder) -> Unit {
        override fun invoke(builder: ExpressionDsl.Builder) {
            builder.literal("labelSize")
        }
    }

    private object LabelColorGetter : (ExpressionDsl.Builder) -> Unit {
        override fun invoke(builder: ExpressionDsl.Builder) {
            builder.literal("labelColor")
        }
    }

    /**
     * The builder appends arguments in call order: the labelMaxWidth lookup, the lower bound, the
     * upper bound, then the fallback lookup. Reordering these calls changes the expression.
     */
    private object ZoomRangeMatcher : (ExpressionDsl.Builder) -> Unit {
        override fun invoke(builder: ExpressionDsl.Builder) {
            builder.get(LabelMaxWidthGetter)
            builder.literal(0.0)
            builder.literal(9999999999.0)
            builder.get(LabelMaxWidthFallbackGetter)
        }

        private object LabelMaxWidthGetter : (ExpressionDsl.Builder) -> Unit {
            override fun invoke(builder: ExpressionDsl.Builder) {
                builder.literal("labelMaxWidth")
            }
        }

        /**
         * Reads the same key as LabelMaxWidthGetter.
         */
        private object LabelMaxWidthFallbackGetter : (ExpressionDsl.Builder) -> Unit {
            override fun invoke(builder: ExpressionDsl.Builder) {
                builder.literal("labelMaxWidth")
            }
        }
    }

    private object HaloBlurGetter : (ExpressionDsl.Builder) -> Unit {
        override fun invoke(builder: ExpressionDsl.Builder) {
            builder.literal("labelHaloBlur")
        }
    }

    private object HaloWidthGetter : (ExpressionDsl.Builder) -> Unit {
        override fun invoke(builder: ExpressionDsl.Builder) {
            builder.literal("labelHaloWidth")
        }
    }

    private object FormattedLabelGetter : (ExpressionDsl.Builder) -> Unit {
        override fun invoke(builder: ExpressionDsl.Builder) {
            builder.literal("formattedLabel")
        }
    }

    private object IsPolygonMatcher : (ExpressionDsl.Builder) -> Unit {
        override fun invoke(builder: ExpressionDsl.Builder) {
            builder.get(IsPolygonGetter)
            builder.literal(true)
        }

        private object IsPolygonGetter : (ExpressionDsl.Builder) -> Unit {
            override fun invoke(builder: ExpressionDsl.Builder) {
                builder.literal(GeneralAttributes.ISPOLYGON.attribute)
            }
        }
    }

    private object IsNotClipLayerMatcher : (ExpressionDsl.Builder) -> Unit {
        override fun invoke(builder: ExpressionDsl.Builder) {
            builder.get(IsClipLayerGetter)
            builder.literal(false)
        }

        private object IsClipLayerGetter : (ExpressionDsl.Builder) -> Unit {
            override fun invoke(builder: ExpressionDsl.Builder) {
                builder.literal(GeneralAttributes.ISCLIPLAYER.attribute)
            }
        }
    }

    /**
     * The arguments go in this order: the labelType lookup, the floating type value, the
     * formattedLabel lookup, then its literal.
     */
    private object FloatingLabelMatcher : (ExpressionDsl.Builder) -> Unit {
        override fun invoke(builder: ExpressionDsl.Builder) {
            builder.get(LabelTypeGetter)
            builder.literal(MPLabelType.FLOATING.typeValue)
            builder.get(FormattedLabelFallbackGetter)
            builder.literal("")
        }

        private object LabelTypeGetter : (ExpressionDsl.Builder) -> Unit {
            override fun invoke(builder: ExpressionDsl.Builder) {
                builder.literal("labelType")
            }
        }

        /**
         * Reads the same key as FormattedLabelGetter.
         */
        private object FormattedLabelFallbackGetter : (ExpressionDsl.Builder) -> Unit {
            override fun invoke(builder: ExpressionDsl.Builder) {
                builder.literal("formattedLabel")
            }
        }
    }
}
