package com.quadarix.mapbox.internal

import android.graphics.Bitmap

/**
 * Adds the bitmap to the current style under the given id; null when no style is loaded.
 */
internal suspend fun MapRenderer.addImageCoroutine2(imageId: String, bitmap: Bitmap): Any? {
    // The style is read once at call time; nothing is queued for a later style.
    return mapProvider.style?.addImage(imageId, bitmap)
}
