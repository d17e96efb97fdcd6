// Stand-in for the Mapbox Maps SDK's camera animations plugin (not served by any registry): easeTo
// runs an Android ValueAnimator on the main thread from the map's camera to the one asked for
// (center in Web Mercator, zoom, bearing, pitch, padding), setting the camera on each frame, and
// tells the lifecycle listeners when it starts, is interrupted by another, is cancelled or ends.
package com.mapbox.maps.plugin.animation

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.os.Handler
import android.os.Looper
import com.mapbox.common.Cancelable
import com.mapbox.geojson.Point
import com.mapbox.maps.CameraOptions
import com.mapbox.maps.EdgeInsets
import com.mapbox.maps.MapView
import com.mapbox.maps.MapboxMap
import java.util.concurrent.CopyOnWriteArrayList

enum class CameraAnimatorType { CENTER, ZOOM, ANCHOR, PADDING, BEARING, PITCH }

interface CameraAnimationsLifecycleListener {
    fun onAnimatorStarting(type: CameraAnimatorType, animator: ValueAnimator, owner: String?)
    fun onAnimatorInterrupting(
        type: CameraAnimatorType,
        runningAnimator: ValueAnimator,
        runningAnimatorOwner: String?,
        newAnimator: ValueAnimator,
        newAnimatorOwner: String?
    )
    fun onAnimatorEnding(type: CameraAnimatorType, animator: ValueAnimator, owner: String?)
    fun onAnimatorCancelling(type: CameraAnimatorType, animator: ValueAnimator, owner: String?)
}

class MapAnimationOptions private constructor(val duration: Long?, val owner: String?) {
    class Builder {
        private var duration: Long? = null
        private var owner: String? = null
        fun duration(duration: Long) = apply { this.duration = duration }
        fun owner(owner: String) = apply { this.owner = owner }
        fun build() = MapAnimationOptions(duration, owner)
    }
}

class CameraAnimationsPlugin internal constructor(private val map: MapboxMap) {
    private val listeners = CopyOnWriteArrayList<CameraAnimationsLifecycleListener>()
    private var running: ValueAnimator? = null
    private var runningOwner: String? = null

    fun addCameraAnimationsLifecycleListener(listener: CameraAnimationsLifecycleListener) {
        listeners.add(listener)
    }

    fun removeCameraAnimationsLifecycleListener(listener: CameraAnimationsLifecycleListener) {
        listeners.remove(listener)
    }

    fun easeTo(
        cameraOptions: CameraOptions,
        animationOptions: MapAnimationOptions? = null,
        animatorListener: Animator.AnimatorListener? = null
    ): Cancelable {
        val handler = Handler(Looper.getMainLooper())
        if (Looper.myLooper() != Looper.getMainLooper()) handler.post { start(cameraOptions, animationOptions, animatorListener) }
        else start(cameraOptions, animationOptions, animatorListener)
        // Cancels whatever animation is running when the post runs, not only this one, unlike the
        // SDK's Cancelable, which stops only the animators of its own easeTo call.
        return Cancelable { handler.post { cancelAllAnimators() } }
    }

    fun cancelAllAnimators() {
        running?.let { animator ->
            running = null
            listeners.forEach { it.onAnimatorCancelling(CameraAnimatorType.CENTER, animator, runningOwner) }
            // Because listeners are removed before cancel(), the caller's animatorListener hears
            // no cancel or end, which Android's cancel() would otherwise deliver, as it does for
            // the SDK's animators.
            animator.removeAllListeners()
            animator.cancel()
        }
    }

    private fun start(target: CameraOptions, options: MapAnimationOptions?, animatorListener: Animator.AnimatorListener?) {
        val from = map.cameraState
        val animator = ValueAnimator.ofFloat(0f, 1f).setDuration(options?.duration ?: DEFAULT_DURATION)
        val owner = options?.owner
        running?.let { previous ->
            listeners.forEach { it.onAnimatorInterrupting(CameraAnimatorType.CENTER, previous, runningOwner, animator, owner) }
            previous.removeAllListeners()
            previous.cancel()
        }
        running = animator
        runningOwner = owner
        val toCenter = target.center ?: from.center
        val toPadding = target.padding ?: from.padding
        animator.addUpdateListener {
            val t = it.animatedFraction.toDouble()
            fun mix(a: Double, b: Double) = a + (b - a) * t
            map.setCamera(
                CameraOptions.Builder()
                    .center(Point.fromLngLat(mix(from.center.longitude(), toCenter.longitude()), mix(from.center.latitude(), toCenter.latitude())))
                    .zoom(mix(from.zoom, target.zoom ?: from.zoom))
                    .bearing(mix(from.bearing, target.bearing ?: from.bearing))
                    .pitch(mix(from.pitch, target.pitch ?: from.pitch))
                    .padding(EdgeInsets(mix(from.padding.top, toPadding.top), mix(from.padding.left, toPadding.left), mix(from.padding.bottom, toPadding.bottom), mix(from.padding.right, toPadding.right)))
                    .build()
            )
        }
        animator.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                map.setCamera(target)
                if (running === animator) running = null
                listeners.forEach { it.onAnimatorEnding(CameraAnimatorType.CENTER, animator, owner) }
            }
        })
        animatorListener?.let { animator.addListener(it) }
        // One animator moves the whole camera and is reported as CENTER, whereas the Mapbox SDK
        // runs one animator for each changed camera property and reports each under its own type.
        listeners.forEach { it.onAnimatorStarting(CameraAnimatorType.CENTER, animator, owner) }
        animator.start()
    }

    companion object {
        private const val DEFAULT_DURATION = 300L
    }
}

val MapView.camera: CameraAnimationsPlugin
    get() = mapboxMap.cameraAnimationsPlugin

fun MapboxMap.easeTo(
    cameraOptions: CameraOptions,
    animationOptions: MapAnimationOptions? = null,
    animatorListener: Animator.AnimatorListener? = null
): Cancelable = cameraAnimationsPlugin.easeTo(cameraOptions, animationOptions, animatorListener)
