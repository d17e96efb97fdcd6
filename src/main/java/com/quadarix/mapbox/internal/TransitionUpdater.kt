/*
 * Fades the basemap buildings and switches its labels on or off as the camera crosses the
 * provider's transition level, measured one zoom step below what the camera reports. Labels change
 * only while showPoiLabels or showRoadLabels is null. Below the level, building opacity is left
 * alone while extruded buildings are enabled.
 */
package com.quadarix.mapbox.internal

import com.mapbox.bindgen.Value
import com.mapbox.maps.CameraState
import com.mapbox.maps.Style
import com.quadarix.core.MPFeatureType

internal class TransitionUpdater(
        private val cameraState: CameraState,
        private val provider: MapProvider,
        private val style: Style
) {
    fun update() {
        val cameraZoom = cameraState.zoom - 1.0
        val transitionLevel = provider.quadaRixTransitionLevel

        // Strictly above the level, buildings are hidden whatever the extruded setting.
        if (cameraZoom > transitionLevel) {
            style.setStyleImportConfigProperty("basemap", "buildingsOpacity", Value.valueOf(0L))

            if (provider.showPoiLabels == null) {
                style.setStyleImportConfigProperty("basemap", "showPointOfInterestLabels", Value.valueOf(false))
                style.setStyleImportConfigProperty("basemap", "showPlaceLabels", Value.valueOf(false))
            }

            if (provider.showRoadLabels == null) {
                style.setStyleImportConfigProperty("basemap", "showRoadLabels", Value.valueOf(false))
            }
        } else if (cameraZoom < transitionLevel - 1) {
            if (!provider.enabledFeatureTypes.contains(MPFeatureType.EXTRUDED_BUILDINGS)) {
                style.setStyleImportConfigProperty("basemap", "buildingsOpacity", Value.valueOf(1L))
            }

            if (provider.showPoiLabels == null) {
                style.setStyleImportConfigProperty("basemap", "showPointOfInterestLabels", Value.valueOf(true))
                style.setStyleImportConfigProperty("basemap", "showPlaceLabels", Value.valueOf(true))
            }

            if (provider.showRoadLabels == null) {
                style.setStyleImportConfigProperty("basemap", "showRoadLabels", Value.valueOf(true))
            }
        } else {
            // Between the bands, opacity falls linearly: with transitionLevel 18 and zoom 18.5,
            // cameraZoom is 17.5 and opacity is 0.5. Labels keep their last value in this band.
            if (!provider.enabledFeatureTypes.contains(MPFeatureType.EXTRUDED_BUILDINGS)) {
                style.setStyleImportConfigProperty("basemap", "buildingsOpacity", Value.valueOf(transitionLevel - cameraZoom))
            }
        }
    }
}
