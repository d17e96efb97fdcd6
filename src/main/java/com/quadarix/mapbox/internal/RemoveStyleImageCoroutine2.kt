/*
 * Removes imageId from the current map style, returning the call's result, or null without a
 * style.
 */
package com.quadarix.mapbox.internal

internal class RemoveStyleImageCoroutine2(
    private val renderer: MapRenderer,
    private val imageId: String,
) {
    fun run(): Any? {
        val style = renderer.mapProvider.style ?: return null
        return style.removeStyleImage(imageId)
    }
}
