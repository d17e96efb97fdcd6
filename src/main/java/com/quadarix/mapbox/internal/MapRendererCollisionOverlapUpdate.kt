/*
 * Reapplies the configured collision handling to the POI and graphic-label symbol layers once the
 * style is available, then shows or removes the selected location's info window from the flag's
 * current value.
 */
package com.quadarix.mapbox.internal

import com.mapbox.maps.Style
import com.mapbox.maps.extension.style.layers.getLayer
import com.quadarix.core.MPMapRendererConfig
import kotlin.jvm.internal.Ref
import style.symbol.SymbolLayerDsl

internal object MapRendererCollisionOverlapUpdate {
    fun update(
        renderer: MapRenderer,
        rendererConfig: MPMapRendererConfig,
        showInfoWindow: Ref.BooleanRef,
    ) {
        renderer.mapProvider.getStyle { style ->
            applyCollisionOverlap(renderer, rendererConfig, style)
        }

        // Runs right after the style is requested and does not depend on the style callback having
        // run.
        if (showInfoWindow.element) renderer.showSelectedLocationInfoWindow()
        else renderer.mapProvider.removeInfoWindow()
    }

    private fun applyCollisionOverlap(
        renderer: MapRenderer,
        rendererConfig: MPMapRendererConfig,
        style: Style,
    ) {
        // Each lookup is independent: a missing layer is skipped, but a found layer must be a
        // SymbolLayerDsl or the cast throws.
        style.getLayer("poiLayer")?.apply {
            renderer.applyOverlap(this as SymbolLayerDsl, rendererConfig.collisionHandling)
        }
        style.getLayer("graphicLabelLayer")?.apply {
            renderer.applyOverlap(this as SymbolLayerDsl, rendererConfig.collisionHandling)
        }
    }
}
