/*
 * Delegates rendering to the renderer's markerFeature, passing the view maker unchanged.
 */
package com.quadarix.mapbox.internal

import com.quadarix.core.MPViewMaker

internal object MapRendererRenderCoroutine {
    fun render(renderer: MapRenderer, viewMaker: MPViewMaker) = renderer.markerFeature(viewMaker)
}
