/*
 * Wires the provider's map to its style and renderer. setUp either loads a fixed style URI and
 * then applies label settings, a camera listener and an initial zoom transition, or takes the
 * current style and only stores it. It also clears the map and renderer when the map view is
 * destroyed, and it hides the scale bar. It creates a MapRenderer at once, before either style
 * callback may have run.
 */
package com.quadarix.mapbox.internal

import android.content.Context
import com.mapbox.bindgen.Value
import com.mapbox.maps.CameraChanged
import com.mapbox.maps.Style
import com.mapbox.maps.plugin.scalebar.scalebar

internal class MapStyleSetup(
        private val useLoadSyle: Boolean,
        private val provider: MapProvider,
        private val context: Context
) {

    fun setUp() {
        if (useLoadSyle) {
            // Only this branch subscribes to camera changes, so zoom-based transitions run only
            // when useLoadSyle is true.
            provider.mapboxMap?.loadStyle("mapbox://styles/example-owner/example-style-id") { style: Style ->
                applyStyleSettings(provider, style)
            }
        } else {
            provider.mapboxMap?.getStyle { style ->
                onStyleLoaded(provider, style)
            }
        }

        provider.mapView.handleOnDestroyed(provider.getActivity(context)) {
            provider.mapboxMap = null
            provider.renderer = null
        }

        provider.mapView.scalebar.enabled = false
        provider.mapboxMap?.let { map ->
            provider.renderer = MapRenderer(map, provider, provider.scope)
        }
    }

    companion object {
        private fun applyStyleSettings(provider: MapProvider, style: Style) {
            provider.style = style
            provider.styleHelper.setStyle(style)
            // showPoiLabels is a nullable Boolean: true or false forces both POI and place labels,
            // while null leaves them untouched here.
            when (provider.showPoiLabels) {
                true -> {
                    style.setStyleImportConfigProperty("basemap", "showPointOfInterestLabels", Value.valueOf(true))
                    style.setStyleImportConfigProperty("basemap", "showPlaceLabels", Value.valueOf(true))
                }
                false -> {
                    style.setStyleImportConfigProperty("basemap", "showPointOfInterestLabels", Value.valueOf(false))
                    style.setStyleImportConfigProperty("basemap", "showPlaceLabels", Value.valueOf(false))
                }
                else -> {
                }
            }
            when (provider.showRoadLabels) {
                true -> {
                    style.setStyleImportConfigProperty("basemap", "showRoadLabels", Value.valueOf(true))
                }
                false -> {
                    style.setStyleImportConfigProperty("basemap", "showRoadLabels", Value.valueOf(false))
                }
                else -> {
                }
            }
            // With no map left, the label settings still stand, but no camera listener or
            // transition is set up.
            val map = provider.mapboxMap ?: return

            // The subscription is kept in provider.subscriptions, and each camera change reapplies
            // the zoom transition with the stored style.
            provider.subscriptions.add(
                map.subscribeCameraChanged { cameraChanged: CameraChanged ->
                    onCameraChanged(provider, cameraChanged)
                }
            )
            provider.applyTransitionBasedOnZoom(map.cameraState, style)
        }

        private fun onCameraChanged(provider: MapProvider, cameraChanged: CameraChanged) {
            val style = provider.style ?: return
            provider.applyTransitionBasedOnZoom(cameraChanged.cameraState, style)
        }


        private fun onStyleLoaded(provider: MapProvider, style: Style) {
            provider.style = style
            provider.styleHelper.setStyle(style)
        }
    }
}
