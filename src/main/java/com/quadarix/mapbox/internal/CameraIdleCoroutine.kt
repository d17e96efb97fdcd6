package com.quadarix.mapbox.internal

import com.quadarix.core.models.MPCameraEvent
import com.quadarix.core.models.MPCameraEventListener

/**
 * Reports an idle camera to the camera event listener.
 */
internal class CameraIdleCoroutine(private val listener: MPCameraEventListener) {
    /**
     * Sends [MPCameraEvent.IDLE] to the listener.
     */
    fun run() {
        // The same IDLE event that CameraGestureListener sends when a drag ends.
        listener.onCameraEvent(MPCameraEvent.IDLE)
    }
}
