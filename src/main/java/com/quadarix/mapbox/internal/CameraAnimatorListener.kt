/*
 * Translates Mapbox camera animation lifecycle callbacks into MPCameraEvent values for a single
 * MPCameraEventListener, so camera moves driven through the API reach the same listener as other
 * camera events. Animator type, owner and the animator objects are ignored, so every animator is
 * reported, whatever started it.
 */
package com.quadarix.mapbox.internal

import android.animation.ValueAnimator
import com.mapbox.maps.plugin.animation.CameraAnimationsLifecycleListener
import com.mapbox.maps.plugin.animation.CameraAnimatorType
import com.quadarix.core.models.MPCameraEvent
import com.quadarix.core.models.MPCameraEventListener

class CameraAnimatorListener(private val listener: MPCameraEventListener) : CameraAnimationsLifecycleListener {
    /**
     * Cancelling and interrupting both map to MOVE_CANCELLED, so the listener cannot tell an
     * explicit cancel from a newer animation taking over.
     */
    override fun onAnimatorCancelling(
        type: CameraAnimatorType,
        animator: ValueAnimator,
        owner: String?
    ) {
        listener.onCameraEvent(MPCameraEvent.MOVE_CANCELLED)
    }

    override fun onAnimatorEnding(type: CameraAnimatorType, animator: ValueAnimator, owner: String?) {
        listener.onCameraEvent(MPCameraEvent.FINISHED)
    }

    override fun onAnimatorInterrupting(
        type: CameraAnimatorType,
        runningAnimator: ValueAnimator,
        runningAnimatorOwner: String?,
        newAnimator: ValueAnimator,
        newAnimatorOwner: String?
    ) {
        listener.onCameraEvent(MPCameraEvent.MOVE_CANCELLED)
    }

    override fun onAnimatorStarting(type: CameraAnimatorType, animator: ValueAnimator, owner: String?) {
        listener.onCameraEvent(MPCameraEvent.MOVE_STARTED_API_ANIMATION)
    }
}
