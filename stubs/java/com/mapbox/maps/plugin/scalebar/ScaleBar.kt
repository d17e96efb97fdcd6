// Stand-in for the Mapbox Maps SDK's scale bar plugin (not served by any registry): only whether
// the scale bar is shown.
package com.mapbox.maps.plugin.scalebar

import com.mapbox.maps.MapView
import java.util.WeakHashMap

class ScaleBarPlugin {
    var enabled = true
}

private val scaleBars = WeakHashMap<MapView, ScaleBarPlugin>()

val MapView.scalebar: ScaleBarPlugin
    get() = synchronized(scaleBars) { scaleBars.getOrPut(this) { ScaleBarPlugin() } }
