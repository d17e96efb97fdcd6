// Stand-in for the Mapbox Maps SDK's lifecycle plugin (not served by any registry): registers an
// observer of the map view's host lifecycle (MapView's onStart, onStop, onDestroy, onLowMemory).
package com.mapbox.maps.plugin.lifecycle

import android.view.View
import com.mapbox.maps.MapView
import com.mapbox.maps.MapboxLifecycleObserver

class MapboxLifecyclePlugin internal constructor(private val owner: MapView) {
    fun registerLifecycleObserver(mapView: View, observer: MapboxLifecycleObserver) {
        owner.lifecycleObservers.add(observer)
    }
}

val MapView.lifecycle: MapboxLifecyclePlugin
    get() = MapboxLifecyclePlugin(this)
