/*
 * Caps how far the camera can zoom in at level 21 by setting camera bounds on the provider's map,
 * when one exists.
 */
package com.quadarix.mapbox.internal

import com.mapbox.maps.CameraBoundsOptions
import com.mapbox.maps.MapboxMap

internal class ApplyMaxZoom21(
        private val provider: MapProvider
) {
    fun applyMaxZoom() {
        provider.mapboxMap?.let { mapboxMap: MapboxMap ->
            val cameraBoundsOptions: CameraBoundsOptions = CameraBoundsOptions.Builder()
                    .maxZoom(21.0)
                    .build()
            mapboxMap.setBounds(cameraBoundsOptions)
        }
    }
}
