/*
 * Suspending wrapper that forwards a view maker to the renderer's wallViewModelHash.
 */
package com.quadarix.mapbox.internal

import com.quadarix.core.MPViewMaker

class ViewMakerContinuation(private val renderer: MapRenderer) {
  suspend operator fun invoke(maker: MPViewMaker) = renderer.wallViewModelHash(maker)
}
