/*
 * Forwards a view maker to the renderer's extrusionFeature, suspending and returning its result.
 */
package com.quadarix.mapbox.internal

import com.quadarix.core.MPViewMaker

internal class ViewMakerHandler(private val renderer: MapRenderer) {

    suspend operator fun invoke(maker: MPViewMaker) =
        renderer.extrusionFeature(maker)
}
