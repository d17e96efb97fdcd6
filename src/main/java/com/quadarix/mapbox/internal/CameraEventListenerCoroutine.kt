package com.quadarix.mapbox.internal

import com.mapbox.maps.CameraChanged
import com.mapbox.maps.MapboxMap
import com.mapbox.maps.plugin.animation.camera
import com.mapbox.maps.plugin.gestures.addOnMoveListener
import com.quadarix.core.models.MPCameraEventListener

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

internal fun cameraEventListener(
    cameraEventListener: MPCameraEventListener?,
    mapProvider: MapProvider
) {
    // With a null listener, nothing is registered.
    if (cameraEventListener != null) {
        mapProvider.mapboxMap?.let { map: MapboxMap ->
            map.addOnMoveListener(CameraGestureListener(cameraEventListener))
        }
        mapProvider.mapView.camera.addCameraAnimationsLifecycleListener(CameraAnimatorListener(cameraEventListener))

        mapProvider.mapboxMap?.let {
            var job: Job? = null
            // The subscription is kept in cancelables with the provider's other subscriptions.
            mapProvider.cancelables.add(
                it.subscribeCameraChanged { cameraChanged: CameraChanged ->
                    job?.cancel() // Acts as debouncer to the cameraChangeEvent below
                    // Every camera change restarts the 100 ms wait, so the idle callback runs
                    // once, after movement stops.
                    job = CoroutineScope(Dispatchers.Default).launch {
                        delayedCameraEvent(mapProvider, cameraEventListener)
                    }
                })
        }
    }
}
