/*
 * Registers a stretchable label image with the renderer after converting the maker's X stretch, Y
 * stretch and content arrays. A missing array, or any exception from the conversions or from
 * addImage, is logged rather than thrown. When an array is missing, addImage is never called.
 */
package com.quadarix.mapbox.internal

import android.graphics.Bitmap

import com.quadarix.core.MPDebugLog
import com.quadarix.core.MPViewMaker

import kotlinx.coroutines.CoroutineScope

internal class GraphicLabelImageCreator(
    private val renderer: MapRenderer,
    private val label: String,
    private val bitmap: Bitmap,
    private val maker: MPViewMaker
) {
    fun CoroutineScope.create() {
        try {
            // The checks run X, then Y, then content, so when several arrays are null only the
            // first missing one is reported; for example, both stretch arrays null logs only the X
            // message.
            val stretchX = maker.graphicStretchX?.let { renderer.arrayToImageStretch(it) }
                ?: throw IllegalArgumentException("A graphic label requires stretch points on the X axis")
            val stretchY = maker.graphicStretchY?.let { renderer.arrayToImageStretch(it) }
                ?: throw IllegalArgumentException("A graphic label requires stretch points on the Y axis")
            val content = maker.graphicContent?.let { renderer.arrayToImageContent(it) }
                ?: throw IllegalArgumentException("A graphic label requires a content area")
            renderer.addImage(
                label,
                bitmap,
                stretchX,
                stretchY,
                content
            )
        } catch (e: Exception) {
            MPDebugLog.LogE(
                TAG,
                e.message ?: "An unknown error occurred when creating Graphic Label Image"
            )
        }
    }
}
