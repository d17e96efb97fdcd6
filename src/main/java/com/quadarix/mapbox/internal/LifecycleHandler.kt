package com.quadarix.mapbox.internal

import android.app.Activity
import com.mapbox.maps.MapView
import com.mapbox.maps.MapboxLifecycleObserver
import lifecycle.LifecycleProvider
import lifecycle.MapLifecycles

/**
 * Callback for lifecycle ON_DESTROY event.
 * @param [map] MapView
 * @param [activity] Activity
 * @param [action] a block of code that will be executed when on destroy method is invoked.
 * */
internal inline fun handleOnDestroyed(
    map: MapView? = null,
    activity: Activity? = null,
    crossinline action: () -> Unit
) {
    // When map is null or no lifecycle provider is found for it, nothing is registered and action
    // never runs.
    map?.also { mapView: MapView ->
        MapLifecycles.findLifecycleProvider(mapView)?.also { lifecycleProvider: LifecycleProvider ->
            lifecycleProvider.registerLifecycleObserver(mapView, object : MapboxLifecycleObserver {
                override fun onStart() {}
                override fun onResume() {}
                override fun onStop() {}
                // Only the destroy event runs action; the other callbacks are deliberately empty.
                override fun onDestroy() {
                    action()
                }

                override fun onLowMemory() {}
            })
        }
    }
}
