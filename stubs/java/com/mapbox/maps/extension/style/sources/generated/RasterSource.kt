// Stand-in for the Mapbox Maps SDK (not served by any registry): the raster tile source; the style
// keeps its tile URL templates and tile size (no tile is fetched: the renderer is not rebuilt).
package com.mapbox.maps.extension.style.sources.generated

import com.mapbox.maps.Style
import com.mapbox.maps.extension.style.sources.Source

class RasterSource private constructor(builder: Builder) : Source(builder.sourceId) {
    val tiles: List<String> = builder.tiles
    val tileSize: Long = builder.tileSize

    override fun bindTo(style: Style) {
        delegate = style
        style.addRasterSource(sourceId, tiles, tileSize)
    }

    class Builder(val sourceId: String) {
        internal var tiles: List<String> = emptyList()
        internal var tileSize = 512L
        fun tiles(value: List<String>) = apply { tiles = value }
        fun tileSize(value: Long) = apply { tileSize = value }
        fun build() = RasterSource(this)
    }
}

fun rasterSource(id: String, block: RasterSource.Builder.() -> Unit = {}): RasterSource =
    RasterSource.Builder(id).apply(block).build()
