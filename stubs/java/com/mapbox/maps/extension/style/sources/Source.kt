// Stand-in for the Mapbox Maps SDK (not served by any registry): the style source and the style's
// source calls.
@file:JvmName("SourceUtils")

package com.mapbox.maps.extension.style.sources

import com.mapbox.maps.MapboxLogger
import com.mapbox.maps.Style
import com.mapbox.maps.extension.style.sources.generated.GeoJsonSource
import com.mapbox.maps.extension.style.sources.generated.RasterSource

abstract class Source(val sourceId: String) {
    internal var delegate: Style? = null

    internal abstract fun bindTo(style: Style)
}

fun Style.addSource(source: Source) = source.bindTo(this)

/** The style's source [sourceId], or null. */
fun Style.getSource(sourceId: String): Source? {
    val raster = rasterSource(sourceId)
    val source = when {
        raster != null -> RasterSource.Builder(sourceId).tiles(raster.first).tileSize(raster.second).build()
        styleSourceExists(sourceId) -> GeoJsonSource.Builder(sourceId).build()
        else -> return null
    }
    return source.also { it.delegate = this }
}

inline fun <reified T : Source> Style.getSourceAs(sourceId: String): T? {
    val source = getSource(sourceId)
    if (source !is T) {
        MapboxLogger.logW("StyleSourcePlugin", "Given sourceId = $sourceId is not requested type in getSourceAs.")
        return null
    }
    return source
}
