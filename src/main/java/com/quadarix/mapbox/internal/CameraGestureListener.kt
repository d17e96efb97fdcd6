/*
 * Forwards map drag gestures to an MPCameraEventListener: the start of a drag reports
 * MOVE_STARTED_GESTURE, each move step reports ON_MOVE, and the end of the drag reports IDLE.
 */
package com.quadarix.mapbox.internal

import com.mapbox.android.gestures.MoveGestureDetector
import com.mapbox.maps.plugin.gestures.OnMoveListener
import com.quadarix.core.models.MPCameraEvent
import com.quadarix.core.models.MPCameraEventListener

class CameraGestureListener (private val listener: MPCameraEventListener) : OnMoveListener {
    override fun onMove(detector: MoveGestureDetector): Boolean {
        listener.onCameraEvent(MPCameraEvent.ON_MOVE)
        // Returning false does not consume the move, so the map keeps panning with the gesture.
        return false
    }

    override fun onMoveBegin(detector: MoveGestureDetector) {
        listener.onCameraEvent(MPCameraEvent.MOVE_STARTED_GESTURE)
    }

    override fun onMoveEnd(detector: MoveGestureDetector) {
        listener.onCameraEvent(MPCameraEvent.IDLE)
    }
}
