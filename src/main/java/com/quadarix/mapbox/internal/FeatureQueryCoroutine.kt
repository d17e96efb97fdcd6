/*
 * Hit-tests a map point against four groups of rendered layers and reports the location id of the
 * first selectable, clickable feature in each group through shared Ref holders. run issues four
 * asynchronous queryRenderedFeatures calls at the same screen pixel. Each result callback fills
 * its own Ref and counts down one shared CountDownLatch, so a caller that awaits the latch can
 * then read the Refs. A miss counts the latch down once and a hit four times, so one hit can
 * release a waiter before the other queries answer. In that case their Refs may still hold earlier
 * values.
 */
package com.quadarix.mapbox.internal

import com.mapbox.bindgen.Expected
import com.mapbox.common.Cancelable
import com.mapbox.geojson.Feature
import com.mapbox.geojson.Point
import com.mapbox.maps.MapboxMap
import com.mapbox.maps.QueriedRenderedFeature
import com.mapbox.maps.RenderedQueryGeometry
import com.mapbox.maps.RenderedQueryOptions
import com.quadarix.mapbox.attributes.GeneralAttributes
import kotlin.jvm.internal.Ref
import java.util.concurrent.CountDownLatch

/**
 * Queries the rendered features at a point on the clickable layers.
 */
internal class FeatureQueryCoroutine(
        private val mapboxMap: MapboxMap,
        private val point: Point,
        private val provider: MapProvider,
        private var featureRef: Ref.ObjectRef<Feature?>,
        private var clickableLocationIdRef: Ref.ObjectRef<String?>,
        private val latch: CountDownLatch,
        private var model2DLocationIdRef: Ref.ObjectRef<String?>,
        private var model3DLocationIdRef: Ref.ObjectRef<String?>,
        private var extrusionLocationIdRef: Ref.ObjectRef<String?>
) {

    /**
     * Sends four queries with no filter, converting point to a pixel each time. Only the
     * Cancelable of the fourth query is returned, so cancelling it does not cancel the first
     * three.
     */
    fun run(): Cancelable {

        // Covers the interactive symbol layers: POIs and graphic labels, with and without
        // collision, plus route markers. Results go to collectClickableLocationId, the only
        // collector that also writes featureRef.
        mapboxMap.queryRenderedFeatures(
                RenderedQueryGeometry(mapboxMap.pixelForCoordinate(point)),
                RenderedQueryOptions(
                        listOf(
                                /*
                                 * POI layer id
                                 */
                                "poiLayer",
                                /*
                                 * Label layer id
                                 */
                                "graphicLabelLayer",
                                /*
                                 * Label no collision layer id
                                 */
                                "graphicLabelNoCollisionLayer",
                                /*
                                 * Route marker layer id
                                 */
                                "routeMarkerLayer",
                                /*
                                 * POI no collision layer id
                                 */
                                "poiNoCollisionLayer"
                        ),
                        /* filter = */
                        null
                )
        ) { expected: Expected<String?, MutableList<QueriedRenderedFeature>> ->
            collectClickableLocationId(provider, featureRef, clickableLocationIdRef, latch, expected)
        }

        // Area fills match only when they carry the 2D model flags checked in
        // collectModel2DLocationId.
        mapboxMap.queryRenderedFeatures(
                RenderedQueryGeometry(mapboxMap.pixelForCoordinate(point)),
                RenderedQueryOptions(
                        listOf("areaFillLayer"),
                        null
                )
        ) { expected: Expected<String?, MutableList<QueriedRenderedFeature>> ->
            collectModel2DLocationId(provider, model2DLocationIdRef, latch, expected)
        }

        // The 3D model layer matches on model3DClickable.
        mapboxMap.queryRenderedFeatures(
                RenderedQueryGeometry(mapboxMap.pixelForCoordinate(point)),
                RenderedQueryOptions(
                        listOf("model3DLayer"),
                        null
                )
        ) { expected: Expected<String?, MutableList<QueriedRenderedFeature>> ->
            collectModel3DLocationId(provider, model3DLocationIdRef, latch, expected)
        }

        // Extrusions and walls share one query and one Ref, so whichever matching feature comes
        // first in the result list wins.
        return mapboxMap.queryRenderedFeatures(
                RenderedQueryGeometry(mapboxMap.pixelForCoordinate(point)),
                RenderedQueryOptions(
                        listOf("extrusionLayer", "wallLayer"),
                        null
                )
        ) { expected: Expected<String?, MutableList<QueriedRenderedFeature>> ->
            collectExtrusionLocationId(provider, extrusionLocationIdRef, latch, expected)
        }
    }

    companion object {
        /**
         * Scans the results in order and stops at the first feature that is both selectable and
         * clickable, storing its location id. Nothing is stored unless there are results and the
         * renderer holds a current feature collection. A query error leaves value null, which is
         * treated like an empty result.
         */
        private fun collectClickableLocationId(
                provider: MapProvider,
                featureRef: Ref.ObjectRef<Feature?>,
                clickableLocationIdRef: Ref.ObjectRef<String?>,
                latch: CountDownLatch,
                expected: Expected<String?, MutableList<QueriedRenderedFeature>>
        ) {
            if (expected.value?.isNotEmpty() == true && provider.renderer?.mCurrentFeatureCollection != null) {

                expected.value?.let { features ->
                    for (feature in features) {
                        // featureRef is overwritten for every feature examined. After a full scan
                        // with no match it holds the last feature in the list, not null. It stays
                        // untouched when the scan is skipped.
                        featureRef.element = feature?.queriedFeature?.feature

                        // The safe calls on featureRef.element make each test a Boolean?, so
                        // comparing with == true treats a null result as no match.
                        if (featureRef.element != null && featureRef.element?.getBooleanProperty(
                                        GeneralAttributes.SELECTABLE.getAttribute()
                                ) == true && featureRef.element?.getBooleanProperty("clickable") == true
                        ) {
                            clickableLocationIdRef.element = featureRef.element?.getStringProperty(
                                    GeneralAttributes.LOCATIONID.getAttribute()
                            )

                            // A hit releases the latch at once, together with the count-down below
                            latch.countDown()
                            latch.countDown()
                            latch.countDown()
                            break
                        }
                    }
                }
            }

            // This runs on every callback, hit or miss, so together with the three above a hit
            // counts the latch down four times in all.
            latch.countDown()
        }

        /**
         * Works like the clickable collector but for area fills. A match needs selectable to be
         * true, model2DClickable to be present and true, and an is2DModel property to be present.
         */
        private fun collectModel2DLocationId(
                provider: MapProvider,
                model2DLocationIdRef: Ref.ObjectRef<String?>,
                latch: CountDownLatch,
                expected: Expected<String?, MutableList<QueriedRenderedFeature>>
        ) {
            if (expected.value?.isNotEmpty() == true && provider.renderer?.mCurrentFeatureCollection != null) {

                expected.value?.let { features ->
                    for (feature in features) {
                        val mapboxFeature = feature?.queriedFeature?.feature
                        // is2DModel only has to exist and its value is never read, so a feature
                        // with is2DModel set to false still matches.
                        if (mapboxFeature != null && mapboxFeature.getBooleanProperty(
                                        GeneralAttributes.SELECTABLE.getAttribute()
                                ) == true && mapboxFeature.hasProperty("model2DClickable")
                                && mapboxFeature.getBooleanProperty("model2DClickable")
                                && mapboxFeature.hasProperty("is2DModel")
                        ) {
                            model2DLocationIdRef.element = mapboxFeature.getStringProperty(
                                    GeneralAttributes.LOCATIONID.getAttribute()
                            )

                            // A hit releases the latch at once, together with the count-down below
                            latch.countDown()
                            latch.countDown()
                            latch.countDown()
                            break
                        }
                    }
                }
            }

            latch.countDown()
        }

        /**
         * Stores the location id of the first selectable feature whose model3DClickable is true.
         * Unlike the 2D collector, it does not check that the property exists first.
         */
        private fun collectModel3DLocationId(
                provider: MapProvider,
                model3DLocationIdRef: Ref.ObjectRef<String?>,
                latch: CountDownLatch,
                expected: Expected<String?, MutableList<QueriedRenderedFeature>>
        ) {
            if (expected.value?.isNotEmpty() == true && provider.renderer?.mCurrentFeatureCollection != null) {

                expected.value?.let { features ->
                    for (feature in features) {
                        val mapboxFeature = feature?.queriedFeature?.feature
                        if (mapboxFeature != null && mapboxFeature.getBooleanProperty(
                                        GeneralAttributes.SELECTABLE.getAttribute()
                                ) == true && mapboxFeature.getBooleanProperty("model3DClickable")
                        ) {
                            model3DLocationIdRef.element = mapboxFeature.getStringProperty(
                                    GeneralAttributes.LOCATIONID.getAttribute()
                            )

                            // A hit releases the latch at once, together with the count-down below
                            latch.countDown()
                            latch.countDown()
                            latch.countDown()
                            break
                        }
                    }
                }
            }

            latch.countDown()
        }

        /**
         * Follows the same pattern for extrusions and walls, keyed on the plain clickable
         * property. The first match across both layers is stored.
         */
        private fun collectExtrusionLocationId(
                provider: MapProvider,
                extrusionLocationIdRef: Ref.ObjectRef<String?>,
                latch: CountDownLatch,
                expected: Expected<String?, MutableList<QueriedRenderedFeature>>
        ) {
            if (expected.value?.isNotEmpty() == true && provider.renderer?.mCurrentFeatureCollection != null) {

                expected.value?.let { features ->
                    for (feature in features) {
                        val mapboxFeature = feature?.queriedFeature?.feature
                        if (mapboxFeature != null && mapboxFeature.getBooleanProperty(
                                        GeneralAttributes.SELECTABLE.getAttribute()
                                ) == true && mapboxFeature.getBooleanProperty("clickable")
                        ) {
                            extrusionLocationIdRef.element = mapboxFeature.getStringProperty(
                                    GeneralAttributes.LOCATIONID.getAttribute()
                            )

                            // A hit releases the latch at once, together with the count-down below
                            latch.countDown()
                            latch.countDown()
                            latch.countDown()
                            break
                        }
                    }
                }
            }

            latch.countDown()
        }
    }
}
