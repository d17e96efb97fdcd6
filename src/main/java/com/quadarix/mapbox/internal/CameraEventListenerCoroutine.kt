/*
 * Connects a camera event listener to one map provider through three sources: a gesture move
 * listener, a camera animation lifecycle listener and a camera-changed subscription. It stores one
 * closure per provider that detaches all three. Each call first runs and drops the provider's
 * earlier closure, so at most one set of listeners stays attached. Camera-changed events restart a
 * coroutine, so only the last change in a burst reaches delayedCameraEvent.
 */
package com.quadarix.mapbox.internal

import com.mapbox.maps.CameraChanged
import com.mapbox.maps.MapboxMap
import com.mapbox.maps.plugin.animation.camera
import com.mapbox.maps.plugin.gestures.addOnMoveListener
import com.mapbox.maps.plugin.gestures.removeOnMoveListener
import java.util.WeakHashMap
import com.quadarix.core.models.MPCameraEventListener

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Holds, per provider, the undo closure from the latest call with a non-null listener; keys are
 * weakly referenced.
 */
private val cameraListenerRemovers = WeakHashMap<MapProvider, () -> Unit>()

internal fun cameraEventListener(
    cameraEventListener: MPCameraEventListener?,
    mapProvider: MapProvider
) {
    // With a null listener the call only detaches whatever was attached before.
    cameraListenerRemovers.remove(mapProvider)?.invoke()
    if (cameraEventListener != null) {
        val gestureListener = CameraGestureListener(cameraEventListener)
        val animatorListener = CameraAnimatorListener(cameraEventListener)
        val gestureMap = mapProvider.mapboxMap
        // If mapboxMap is null, no gesture listener is added, but the animation listener below
        // still is.
        gestureMap?.let { map: MapboxMap ->
            map.addOnMoveListener(gestureListener)
        }
        val cameraPlugin = mapProvider.mapView.camera
        cameraPlugin.addCameraAnimationsLifecycleListener(animatorListener)
        var subscription: (() -> Unit)? = null

        mapProvider.mapboxMap?.let {
            // Shared by every callback of this subscription: with events 30 ms apart, each cancels
            // the previous job, so only the last one outlives its 100 ms delay.
            var job: Job? = null
            val cancelable =
                it.subscribeCameraChanged { cameraChanged: CameraChanged ->
                    job?.cancel() // Acts as debouncer to the cameraChangeEvent below
                    job = CoroutineScope(Dispatchers.Default).launch {
                        delayedCameraEvent(mapProvider, cameraEventListener)
                    }
                }
            // Also kept in the provider's cancelables, so the subscription can be cancelled from
            // there as well.
            mapProvider.cancelables.add(cancelable)
            subscription = { cancelable.cancel() }
        }
        // Captures gestureMap and cameraPlugin as they were at registration, so removal targets
        // those same objects.
        cameraListenerRemovers[mapProvider] = {
            gestureMap?.removeOnMoveListener(gestureListener)
            cameraPlugin.removeCameraAnimationsLifecycleListener(animatorListener)
            subscription?.invoke()
        }
    }
}
