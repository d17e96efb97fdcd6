/*
 * Private suspend wrapper that passes viewMaker, which may be null, to floorPlanViewModelHash and
 * returns its result.
 */
package com.quadarix.mapbox.internal

import com.quadarix.core.MPViewMaker

@Suppress("unused")
private suspend fun MapRenderer.RenderCoroutine(viewMaker: MPViewMaker?) = floorPlanViewModelHash(viewMaker)
