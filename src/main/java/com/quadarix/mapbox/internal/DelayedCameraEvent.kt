/*
 * Waits a fixed delay, then runs CameraIdleCoroutine on the provider's dispatcher; cancelling the
 * caller during the delay drops the event.
 */
package com.quadarix.mapbox.internal

import com.quadarix.core.models.MPCameraEventListener

import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

private const val MAPBOX_CAMERA_IDLE_EVENT_DELAY = 100L

internal suspend fun delayedCameraEvent(mapProvider: MapProvider?, cameraEventListener: MPCameraEventListener?) {

    delay(MAPBOX_CAMERA_IDLE_EVENT_DELAY)
    // mapProvider must not be null here; !! throws otherwise.
    withContext(mapProvider!!.dispatcher) {
        cameraEventListener?.let { CameraIdleCoroutine(it).run() }
    }

}
