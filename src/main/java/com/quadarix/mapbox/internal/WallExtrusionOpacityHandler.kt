/*
 * Applies the configured opacities to the wallLayer and extrusionLayer layers of the current
 * style. Invoke asks the renderer's map provider for the style, and the callback sets each layer's
 * fill-extrusion opacity from the config.
 */
package com.quadarix.mapbox.internal

import com.mapbox.maps.Style
import com.mapbox.maps.extension.style.layers.getLayer
import com.quadarix.core.MPMapRendererConfig
import com.mapbox.maps.extension.style.layers.generated.FillExtrusionLayer

internal class WallExtrusionOpacityHandler(
    private val renderer: MapRenderer,
    private val config: MPMapRendererConfig,
) {

    operator fun invoke() {
        renderer.mapProvider.getStyle { applyOpacities(config, it) }
    }

    companion object {
        private fun applyOpacities(
            config: MPMapRendererConfig,
            style: Style
        ) {
            // If a layer is missing, or its configured opacity is null, that layer is left as it
            // was. Each layer found must be a FillExtrusionLayer for the cast to succeed.
            val wallProperty = style.getLayer("wallLayer")
            wallProperty?.let {
                config.wallOpacity?.let { opacity -> (it as FillExtrusionLayer).fillExtrusionOpacity(opacity.toDouble()) }
            }

            val extrusionProperty = style.getLayer("extrusionLayer")
            extrusionProperty?.let {
                config.extrusionOpacity?.let { opacity -> (it as FillExtrusionLayer).fillExtrusionOpacity(opacity.toDouble()) }
            }
        }
    }
}
