/*
 * Adds the bitmap under label to the renderer's current style and returns addImage's Expected
 * result, or returns null without adding anything when style is null.
 */
package com.quadarix.mapbox.internal

import android.graphics.Bitmap

import com.mapbox.bindgen.Expected
import com.mapbox.bindgen.None

internal class AddImageCoroutine(
    private val renderer: MapRenderer,
    private val label: String,
    private val bitmap: Bitmap
) {
    operator fun invoke(): Expected<String, None>? {
        val style = renderer.mapProvider.style
        return style?.addImage(label, bitmap)
    }
}
