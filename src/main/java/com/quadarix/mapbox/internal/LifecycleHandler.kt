package com.quadarix.mapbox.internal

import android.app.Activity
import com.mapbox.maps.MapView
import com.mapbox.maps.MapboxLifecycleObserver
import com.mapbox.maps.plugin.lifecycle.MapboxLifecyclePlugin
import com.mapbox.maps.plugin.lifecycle.lifecycle

/**
 * Callback for lifecycle ON_DESTROY event.
 * @param [map] MapView
 * @param [activity] Activity
 * @param [action] a block of code that will be executed when on destroy method is invoked.
 * */
internal inline fun MapView?.handleOnDestroyed(
    activity: Activity? = null,
    crossinline action: () -> Unit
) {
    // When map is null or no lifecycle provider is found for it, nothing is registered and action
    // never runs.
    this?.also { mapView: MapView ->
        mapView.lifecycle.also { lifecycleProvider: MapboxLifecyclePlugin ->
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
