/*
 * Private suspend wrapper that passes viewMaker, which may be null, to
 * calculateExtrusionViewModelHash.
 */
package com.quadarix.mapbox.internal

import com.quadarix.core.MPViewMaker

@Suppress("unused")
private suspend fun MapRenderer.ExtrusionHashCoroutine(viewMaker: MPViewMaker?) = calculateExtrusionViewModelHash(viewMaker)
