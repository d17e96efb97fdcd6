/*
 * Hooks a click listener onto the Mapbox map and, for each click, works out what was hit before
 * telling the matching listener. Each click launches a coroutine on the provider's main dispatcher
 * and runs FeatureQueryCoroutine on the IO dispatcher to fill shared Ref holders. The coroutine
 * then waits on a CountDownLatch of four and reads the holders back on the main dispatcher. A
 * marker name wins over any feature id, and any feature id wins over a plain map click, so at most
 * one listener hears about each click.
 */
package com.quadarix.mapbox.internal

import com.mapbox.geojson.Feature
import com.mapbox.geojson.Point
import com.mapbox.maps.plugin.gestures.addOnMapClickListener
import com.quadarix.core.models.IOnMapClickListener
import com.quadarix.mapbox.MPPointAnnotation
import com.quadarix.mapbox.converters.toMPLatLng
import java.util.concurrent.CountDownLatch
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Registers the click listening logic on Mbx Map
 */
internal class MapClickRegistrationCoroutine(
    private val listener: IOnMapClickListener?,
    private val provider: MapProvider
) {

    fun register() {
        // With a null listener, or no map on the provider yet, nothing is registered and later
        // clicks are never dispatched.
        if (listener != null) {
            provider.mapboxMap?.addOnMapClickListener { point ->
                val mapClickListener = listener
                dispatchMapClick(provider, mapClickListener, point)
            }
        }
    }

    /**
     * Returns false at once, before the query finishes, so the click is not reported as consumed
     * and other Mapbox click listeners still receive it.
     */
    private fun dispatchMapClick(
        provider: MapProvider,
        listener: IOnMapClickListener,
        point: Point
    ): Boolean {
        val map = provider.mapboxMap
        if (map != null) {
            CoroutineScope(provider.mainDispatcher).launch {
                // The holders are read only after the wait on this latch, which opens once it has
                // been counted down four times.
                val countDownLatch = CountDownLatch(4)
                // Ref holders let FeatureQueryCoroutine hand its results back to this coroutine.
                val markerName = Ref.ObjectRef<String?>()
                val primaryFeatureId = Ref.ObjectRef<String?>()
                val secondaryFeatureId = Ref.ObjectRef<String?>()
                val tertiaryFeatureId = Ref.ObjectRef<String?>()
                val routeFeature = Ref.ObjectRef<Feature?>()

                withContext(provider.ioDispatcher) {
                    FeatureQueryCoroutine(
                        map,
                        point,
                        provider,
                        routeFeature,
                        markerName,
                        countDownLatch,
                        secondaryFeatureId,
                        tertiaryFeatureId,
                        primaryFeatureId
                    ).run()
                }
                withContext(provider.mainDispatcher) {
                    LatchAwaiter(countDownLatch).await()
                }

                // Marker click
                if (markerName.element != null) {
                    withContext(provider.mainDispatcher) {
                        // Route annotation click
                        if (markerName.element!!.contains("stopId")) {
                            provider.routeRenderer?.let {
                                it.stopClicked(routeFeature.element)
                            }
                            // Start Annotation Click
                        } else if (markerName.element == provider.startMarkerId) {
                            provider.routeRenderer?.onStartMarkerClick()
                            // End Annotation Click
                        } else if (markerName.element == provider.endMarkerId) {
                            provider.routeRenderer?.onEndMarkerClick()
                            // Other Annotation Click
                        } else {
                            // Throws if the provider has no mapRenderer, because its feature
                            // collection is force-unwrapped.
                            val annotation = MPPointAnnotation(
                                provider.mapRenderer?.mCurrentFeatureCollection!!,
                                markerName.element!!
                            )
                            provider.markerClickListener?.onMarkerClick(annotation)
                        }
                    }
                    // Polygon feature click
                } else if (tertiaryFeatureId.element != null) {
                    withContext(provider.mainDispatcher) {
                        provider.primaryFeatureClickListener?.onFeatureClicked(tertiaryFeatureId.element!!)
                    }
                } else if (primaryFeatureId.element != null) {
                    withContext(provider.mainDispatcher) {
                        provider.secondaryFeatureClickListener?.onFeatureClicked(primaryFeatureId.element!!)
                    }
                } else if (secondaryFeatureId.element != null) {
                    withContext(provider.mainDispatcher) {
                        provider.tertiaryFeatureClickListener?.onFeatureClicked(secondaryFeatureId.element!!)
                    }
                    // Plain map click
                } else {
                    // Reached only when the marker name and all three feature ids are null; the
                    // clicked point is converted to MPLatLng for the map click listener.
                    withContext(provider.mainDispatcher) {
                        listener.onMapClick(
                            point.toMPLatLng()
                        )
                    }
                }
            }
        }
        return false
    }
}
