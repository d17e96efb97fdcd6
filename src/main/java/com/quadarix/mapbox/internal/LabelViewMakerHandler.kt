/*
 * Forwards a view maker to the renderer's floorPlanFeature, suspending and returning its result.
 */
package com.quadarix.mapbox.internal

import com.quadarix.core.MPViewMaker

internal class LabelViewMakerHandler(private val renderer: MapRenderer) {

    suspend operator fun invoke(maker: MPViewMaker) = renderer.floorPlanFeature(maker)

}
